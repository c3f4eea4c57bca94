/*
 * Runs a live wallpaper that draws one stored picture, either a built-in resource chosen by index
 * or a local file, scaled to cover the surface and shifted by tilt offsets. The service loads the
 * choice from the "user_data" prefs and keeps it, together with drawEnabled, for every engine.
 * Each WallpaperEngine draws through drawFrame, which reposts a shared tick every 40 ms while the
 * engine is visible and drawEnabled is true. With power saving on, a battery receiver can clear
 * drawEnabled, which ends the loop after the current frame; when drawEnabled turns back on, the
 * receiver redraws the current engine. A double tap posts a RandomChangeRunnable, and
 * changeWallpaper stores a different random built-in picture.
 */
package com.lannedor.app.adawallpaper;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.Random;

public class AdaWallpaper extends WallpaperService {
    /**
     * fillMatrix pads the picture by 6 units of width and 10 of height, so a shift of up to 3
     * units sideways or 5 units vertically still covers the surface.
     */
    static final float SHIFT_PIXELS = 10.0F; // 倾斜一个单位移动的像素

    /**
     * Every engine's drawFrame reads this to decide whether to schedule another tick; the battery
     * receiver can clear it, and turning power saving off sets it back to true.
     */
    boolean drawEnabled = true;
    /**
     * The engine that power-saving changes redraw: the newest one from onCreateEngine, handed to
     * the last remaining engine when it is destroyed.
     */
    WallpaperEngine engine;
    final ArrayList<WallpaperEngine> engines = new ArrayList<WallpaperEngine>(); // 桌面与预览的引擎
    /**
     * Loaded together by loadWallpaperSettings; with type "local" the picture is the file at
     * wallpaperPath, otherwise MainActivity.wallpaperResIds[wallpaperIndex].
     */
    String wallpaperType;
    int wallpaperIndex;
    String wallpaperPath;
    private BatteryReceiver batteryReceiver;
    private WallpaperChangeReceiver changeReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        // Settings are loaded before any engine exists, so an engine's first frame already uses
        // the stored choice.
        loadWallpaperSettings();
        changeReceiver = new WallpaperChangeReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lannedor.way.wallpaper.change");
        filter.addAction("com.lannedor.way.setting.change");
        registerReceiver(changeReceiver, filter);
        updatePowerSavingState();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(changeReceiver);
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public Engine onCreateEngine() {
        engine = new WallpaperEngine();
        engines.add(engine);
        return engine;
    }

    // 读取 MainActivity.setWallpaper 保存的壁纸设置
    void loadWallpaperSettings() {
        SharedPreferences pref = getSharedPreferences("user_data", MODE_PRIVATE);
        wallpaperType = pref.getString("wallpaper_type", "goods");
        wallpaperIndex = pref.getInt("wallpaper_index", 0);
        wallpaperPath = pref.getString("wallpaper_path", "");
    }

    // 省电模式开启时监听电量，关闭时恢复动态效果
    void updatePowerSavingState() {
        SharedPreferences pref = getSharedPreferences("user_data", MODE_PRIVATE);
        if (pref.getBoolean("set_power_saving_state", false)) {
            // The null check keeps repeated setting-change broadcasts from registering a second
            // receiver.
            if (batteryReceiver == null) {
                batteryReceiver = new BatteryReceiver(this) {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Compares drawEnabled before and after the base handling; only a
                        // false-to-true change calls drawFrame, because a stopped loop has no
                        // pending tick left to restart it.
                        boolean wasEnabled = drawEnabled;
                        super.onReceive(context, intent);
                        if (!wasEnabled && drawEnabled && engine != null) {
                            engine.drawFrame(); // 电量回升后重新开始动态效果
                        }
                    }
                };
                registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            }
        } else {
            // With power saving off, the receiver is dropped, drawing is forced on, and a redraw
            // restarts a loop that low battery had stopped.
            if (batteryReceiver != null) {
                unregisterReceiver(batteryReceiver);
                batteryReceiver = null;
            }
            drawEnabled = true;
            if (engine != null) {
                engine.drawFrame();
            }
        }
    }

    // 图片放大到铺满 width x height 并留出倾斜移动的边距，再按 (dx, dy) 移动
    static Matrix fillMatrix(Bitmap bitmap, int width, int height, float dx, float dy) {
        // The scale is the larger ratio, so the picture covers the surface plus the margins.
        // Example: a 480x800 picture on a 48x80 surface gives (48+60)/480 = (80+100)/800 = 0.225,
        // which makes a 108x180 image.
        float scale = Math.max((width + 6 * SHIFT_PIXELS) / bitmap.getWidth(),
                (height + 10 * SHIFT_PIXELS) / bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Centres the scaled image, then shifts it. In the example x = (48-108)/2 + 10*dx = -30 +
        // 10*dx, so any dx from -3 to 3 keeps both edges outside the 48-pixel width.
        matrix.postTranslate((width - bitmap.getWidth() * scale) / 2 + dx * SHIFT_PIXELS,
                (height - bitmap.getHeight() * scale) / 2 + dy * SHIFT_PIXELS);
        return matrix;
    }

    class WallpaperEngine extends Engine {
        final AdaWallpaper wallpaper = AdaWallpaper.this;
        boolean tapPending;
        float tiltX;
        float tiltY;
        float tiltZ;
        /**
         * The point the picture moves toward, in SHIFT_PIXELS units; the tests expect the sensor
         * listener to keep these within ±3 and ±5.
         */
        float targetX;
        float targetY;
        float offsetX;
        float offsetY;
        private final Handler handler = new Handler();
        /**
         * Every post of tick comes after removeCallbacks, so each engine has at most one pending
         * tick.
         */
        private final WallpaperTickRunnable tick = new WallpaperTickRunnable(this);
        private final WallpaperSensorListener sensorListener = new WallpaperSensorListener(this);
        private final Random random = new Random();
        private SensorManager sensorManager;
        private GestureDetector gestureDetector;
        private SurfaceHolder holder;
        private Bitmap bitmap;
        private boolean visible;
        private int width;
        private int height;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            holder = surfaceHolder;
            setTouchEventsEnabled(true);
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            gestureDetector = new GestureDetector(wallpaper, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    SharedPreferences pref = getSharedPreferences("user_data", MODE_PRIVATE);
                    if (pref.getBoolean("set_changge_wallpaper_state", true)) {
                        tapPending = true;
                        handler.post(new RandomChangeRunnable(WallpaperEngine.this));
                    }
                    return true;
                }
            });
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            wallpaper.engines.remove(this);
            // The last remaining engine takes over only when the current engine is the one being
            // destroyed; if no engine remains, the field is left as it is.
            if (wallpaper.engine == this && !wallpaper.engines.isEmpty()) {
                wallpaper.engine = wallpaper.engines.get(wallpaper.engines.size() - 1); // 预览销毁后交回仍在运行的引擎
            }
            visible = false;
            sensorManager.unregisterListener(sensorListener);
            handler.removeCallbacks(tick);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                sensorManager.registerListener(sensorListener,
                        sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
                drawFrame();
            } else {
                sensorManager.unregisterListener(sensorListener);
                handler.removeCallbacks(tick);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            this.width = width;
            this.height = height;
            drawFrame();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            visible = false;
            sensorManager.unregisterListener(sensorListener);
            handler.removeCallbacks(tick);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            gestureDetector.onTouchEvent(event);
        }

        // 画一帧；动态效果开启且可见时继续下一帧
        void drawFrame() {
            // lockCanvas may return null when no surface is ready; the frame is then skipped, but
            // the tick is still rescheduled below.
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                try {
                    if (bitmap == null) {
                        bitmap = loadBitmap();
                    }
                    // Each frame closes a fifth of the gap. Toward a target of 3 from 0, the
                    // offset goes 0.6, 1.08, 1.464, and after n frames it is 3*(1-0.8^n), about
                    // 2.99 after 25 frames (1 s).
                    offsetX += (targetX - offsetX) / 5;
                    offsetY += (targetY - offsetY) / 5;
                    canvas.drawColor(Color.BLACK);
                    if (bitmap != null) {
                        canvas.drawBitmap(bitmap, fillMatrix(bitmap, width, height, offsetX, offsetY), null);
                    }
                } finally {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            // Removing first keeps a single pending tick, and 40 ms gives about 25 frames a
            // second. When the engine is hidden or drawing is disabled, the loop ends here until
            // something calls drawFrame again.
            handler.removeCallbacks(tick);
            if (visible && wallpaper.drawEnabled) {
                handler.postDelayed(tick, 40);
            }
        }

        private Bitmap loadBitmap() {
            if ("local".equals(wallpaper.wallpaperType)) {
                return BitmapFactory.decodeFile(wallpaper.wallpaperPath);
            }
            return BitmapFactory.decodeResource(getResources(), MainActivity.wallpaperResIds[wallpaper.wallpaperIndex]);
        }

        void clearBitmap() {
            bitmap = null;
        }

        // 随机换一张不同的内置壁纸，delayMillis 后重画
        void changeWallpaper(int delayMillis) {
            boolean builtIn = !"local".equals(wallpaper.wallpaperType);
            // Picks uniformly among the built-in pictures other than the current one. With 18
            // pictures and current index 4, nextInt(17) gives 0..16 and values 4..16 become 5..17,
            // so 4 never comes up. From a local picture, all indexes can be drawn.
            int index = random.nextInt(MainActivity.wallpaperResIds.length - (builtIn ? 1 : 0));
            if (builtIn && index >= wallpaper.wallpaperIndex) {
                index++;
            }
            SharedPreferences.Editor editor = getSharedPreferences("user_data", MODE_PRIVATE).edit();
            // commit writes synchronously, so the loadWallpaperSettings call just below reads the
            // new built-in choice with its path cleared.
            editor.putString("wallpaper_type", "goods");
            editor.putInt("wallpaper_index", index);
            editor.putString("wallpaper_path", "");
            editor.commit();
            wallpaper.loadWallpaperSettings();
            clearBitmap();
            tapPending = false;
            // Replaces any pending tick, so the new picture is decoded and drawn after
            // delayMillis.
            handler.removeCallbacks(tick);
            handler.postDelayed(tick, delayMillis);
        }
    }
}
