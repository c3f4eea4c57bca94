/*
 * Copies the three sensor axis values onto the engine's tilt fields and derives clamped targets
 * for the engine. targetX follows the first axis within −3 to 3, and targetY is the second axis
 * minus 5, kept within −5 to 5.
 */
package com.lannedor.app.adawallpaper;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

class WallpaperSensorListener implements SensorEventListener {
    final AdaWallpaper.WallpaperEngine host;

    WallpaperSensorListener(AdaWallpaper.WallpaperEngine host) { this.host = host; }

    @Override
    public void onSensorChanged(SensorEvent event) {
        host.tiltX = event.values[0];
        host.tiltY = event.values[1];
        host.tiltZ = event.values[2];
        host.targetX = host.tiltX;
        // Example: a second-axis value of 2 gives −3 and is kept, while −1 gives −6 and is clamped
        // to −5.
        host.targetY = host.tiltY - 5.0F;
        if (host.targetX < -3.0F) {
            host.targetX = -3.0F;
        } else if (host.targetX > 3.0F) {
            host.targetX = 3.0F;
        }
        if (host.targetY < -5.0F) {
            host.targetY = -5.0F;
        } else if (host.targetY > 5.0F) {
            host.targetY = 5.0F;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // no-op
    }
}
