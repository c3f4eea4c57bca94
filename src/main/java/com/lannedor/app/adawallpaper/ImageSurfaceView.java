/*
 * Shows a bitmap full-screen on a SurfaceView and redraws it on a timer while the surface exists,
 * shifting it by tilt offsets. Surface callbacks drive the lifecycle: creation registers the
 * accelerometer listener and posts the first frame, and destruction stops both. Each renderFrame
 * reposts the draw runnable, so drawing keeps going until the surface dies.
 */
package com.lannedor.app.adawallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class ImageSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Tilt and offset fields are package-private and are never written in this class; renderFrame
     * reads only offsetX and offsetY.
     */
    float tiltX;
    float tiltY;
    float tiltZ;
    float offsetX;
    float offsetY;
    private final SurfaceDrawRunnable drawRunnable = new SurfaceDrawRunnable(this);
    private final ImageSensorListener sensorListener = new ImageSensorListener(this);
    private final SensorManager sensorManager;
    Bitmap bitmap;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; renderFrame checks it before touching
     * the holder.
     */
    private boolean surfaceAlive;

    public ImageSurfaceView(Context context) {
        // Passes null attributes so both constructors share the sensor and callback setup.
        this(context, null);
    }

    public ImageSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Registers this view for surface events, which start and stop the render and sensor loop.
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceAlive = true;
        sensorManager.registerListener(sensorListener,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        // Starts the render loop; later frames are reposted from renderFrame.
        post(drawRunnable);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceAlive = false;
        sensorManager.unregisterListener(sensorListener);
        // Drops a frame that is still pending; the surfaceAlive check stops any frame that runs
        // anyway.
        removeCallbacks(drawRunnable);
    }

    // 画一帧图片，按倾斜偏移移动
    void renderFrame() {
        // Returning here without reposting ends the loop.
        if (!surfaceAlive) {
            return;
        }
        Canvas canvas = getHolder().lockCanvas();
        // lockCanvas can return null; that frame is skipped but the loop still reposts.
        if (canvas != null) {
            // Clearing to black first keeps areas the bitmap does not cover from showing the
            // previous frame.
            canvas.drawColor(Color.BLACK);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, AdaWallpaper.fillMatrix(bitmap, getWidth(), getHeight(), offsetX, offsetY), null);
            }
            getHolder().unlockCanvasAndPost(canvas);
        }
        // A 40 ms delay gives at most 1000 / 40 = 25 frames per second, less the time spent
        // drawing.
        postDelayed(drawRunnable, 40);
    }
}
