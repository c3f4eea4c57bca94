/*
 * Posted task that, when the engine still has a tap pending, shows a toast, switches the wallpaper
 * through changeWallpaper(0) and records a "double_random" event; otherwise it does nothing.
 */
package com.lannedor.app.adawallpaper;

import android.widget.Toast;

import com.miridor.promo.SdkManager;

class RandomChangeRunnable implements Runnable {
    final AdaWallpaper.WallpaperEngine host;

    RandomChangeRunnable(AdaWallpaper.WallpaperEngine host) { this.host = host; }

    @Override
    public void run() {
        if (host.tapPending) {
            Toast.makeText(host.wallpaper, "换壁纸", Toast.LENGTH_SHORT).show();
            host.changeWallpaper(0);
            SdkManager.getInstance().recordEvent(host.wallpaper, "double_random");
        }
    }
}
