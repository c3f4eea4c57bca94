/*
 * Turns each battery broadcast into a whole-number percentage and sets the wallpaper's drawEnabled
 * flag, which is true only at 30% or more.
 */
package com.lannedor.app.adawallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BatteryReceiver extends BroadcastReceiver {
    final AdaWallpaper wallpaper;

    BatteryReceiver(AdaWallpaper wallpaper) { this.wallpaper = wallpaper; }

    @Override
    public void onReceive(Context context, Intent intent) {
        int maxBattery;
        int curBattery;
        int percentage;

        curBattery = intent.getIntExtra("level", -1);
        maxBattery = intent.getIntExtra("scale", -1);
        // Missing extras give -1, and a zero scale would divide by zero, so both cases become -1
        // and switch drawing off. Example: level 45 with scale 200 gives 4500 / 200 = 22, which is
        // below 30, so the flag becomes false.
        if (curBattery >= 0 && maxBattery > 0) {
            percentage = curBattery * 100 / maxBattery;
        } else {
            percentage = -1;
        }
        if (percentage < 30) {
            wallpaper.drawEnabled = false;
        } else {
            wallpaper.drawEnabled = true;
        }
    }
}
