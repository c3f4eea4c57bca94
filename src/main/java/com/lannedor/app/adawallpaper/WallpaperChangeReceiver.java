/*
 * Handles the two custom broadcasts for the live wallpaper and ignores other actions. A wallpaper
 * change reloads the saved settings before clearing the engine's bitmap, and a setting change
 * refreshes the power-saving state.
 */
package com.lannedor.app.adawallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class WallpaperChangeReceiver extends BroadcastReceiver {
    final AdaWallpaper wallpaper;

    WallpaperChangeReceiver(AdaWallpaper wallpaper) { this.wallpaper = wallpaper; }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.lannedor.way.wallpaper.change")) {
            wallpaper.loadWallpaperSettings();
            wallpaper.engine.clearBitmap();
        } else if (intent.getAction().equals("com.lannedor.way.setting.change")) {
            wallpaper.updatePowerSavingState();
        }
    }
}
