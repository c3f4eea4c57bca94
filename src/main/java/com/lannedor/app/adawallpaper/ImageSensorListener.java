/*
 * Copies the three sensor axis values onto the view's tilt fields and derives clamped offsets.
 * offsetX follows the first axis within −3 to 3, and offsetY is the second axis minus 5, kept
 * within −5 to 5.
 */
package com.lannedor.app.adawallpaper;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

class ImageSensorListener implements SensorEventListener {
    final ImageSurfaceView view;

    ImageSensorListener(ImageSurfaceView view) { this.view = view; }

    @Override
    public void onSensorChanged(SensorEvent e) {
        view.tiltX = e.values[0];
        view.tiltY = e.values[1];
        view.tiltZ = e.values[2];
        view.offsetX = view.tiltX;
        // Example: a second-axis value of 9.8 gives 4.8 and is kept, while 12 gives 7 and is
        // clamped to 5.
        view.offsetY = view.tiltY - 5.0F;
        if (view.offsetX < -3.0F) {
            view.offsetX = -3.0F;
        } else if (view.offsetX > 3.0F) {
            view.offsetX = 3.0F;
        }
        if (view.offsetY < -5.0F) {
            view.offsetY = -5.0F;
        } else if (view.offsetY > 5.0F) {
            view.offsetY = 5.0F;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}
}
