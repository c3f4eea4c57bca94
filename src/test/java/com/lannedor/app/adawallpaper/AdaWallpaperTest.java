/*
 * Drives AdaWallpaper and one WallpaperEngine under Robolectric on a FrameHolder surface, with
 * prefs and a shadow accelerometer prepared in setUp. Covers drawing the stored picture, tilt
 * following, power-saving battery behaviour and double-tap changes. Time moves only when a test
 * idles the main looper, so the 40 ms ticks run only as idleFor advances the clock. Each frame's
 * bitmap description names what was drawn, which is how the tests see the picture.
 */
package com.lannedor.app.adawallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdaWallpaperTest {
    /** The surface the host hands the engine: each lockCanvas is a new frame over its own bitmap. */
    static class FrameHolder implements SurfaceHolder {
        /**
         * frames counts lockCanvas calls, that is frames drawn; last is the newest frame's bitmap,
         * read by lastFrame.
         */
        int frames;
        Bitmap last;

        public Canvas lockCanvas() {
            frames++;
            // A fresh bitmap per frame means the description only records the latest frame's
            // drawing.
            last = Bitmap.createBitmap(48, 80, Bitmap.Config.ARGB_8888);
            return new Canvas(last);
        }
        public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        public void unlockCanvasAndPost(Canvas canvas) {}
        public void addCallback(Callback callback) {}
        public void removeCallback(Callback callback) {}
        public boolean isCreating() { return false; }
        public void setType(int type) {}
        public void setFixedSize(int width, int height) {}
        public void setSizeFromLayout() {}
        public void setFormat(int format) {}
        public void setKeepScreenOn(boolean screenOn) {}
        public Rect getSurfaceFrame() { return new Rect(0, 0, 48, 80); }
        public Surface getSurface() { return null; }
    }

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private AdaWallpaper service;
    private AdaWallpaper.WallpaperEngine engine;
    private FrameHolder holder;
    private SharedPreferences prefs;
    private Sensor accelerometer;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
        // Stored before the service is built, because its onCreate loads the settings; the first
        // test expects index 4 to draw wallpaper_item5.
        prefs.edit().putString("wallpaper_type", "goods").putInt("wallpaper_index", 4)
                .putString("wallpaper_path", "").commit();
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Without a registered accelerometer, getDefaultSensor would find none; the tilt test
        // asserts that the engine's listener is registered.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(accelerometer);

        service = Robolectric.buildService(AdaWallpaper.class).create().get();
        engine = (AdaWallpaper.WallpaperEngine) service.onCreateEngine();
        holder = new FrameHolder();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        // The size is set before visibility, so the first frame has real dimensions for
        // fillMatrix.
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 48, 80);
        engine.onVisibilityChanged(true);
        // idle runs only tasks already due; the 40 ms tick waits for idleFor.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void batteryAt(int percent) {
        // Level 20 with scale 100 reads as 20 %; sending through the service reaches the battery
        // receiver it registered.
        service.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", percent).putExtra("scale", 100));
        idle();
    }

    private String lastFrame() {
        return shadowOf(holder.last).getDescription();
    }

    /**
     * Two down-up taps 150 ms apart fall inside the double-tap window, so the detector reports
     * onDoubleTap; idle then runs the posted change.
     */
    private void doubleTap() {
        long t = SystemClock.uptimeMillis();
        engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 30, 0));
        engine.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 30, 0));
        engine.onTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 20, 30, 0));
        engine.onTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, 20, 30, 0));
        idle();
    }

    @Test
    public void drawsStoredGoodsWallpaperThenLocalPictureAfterChangeBroadcast() throws Exception {
        int framesBefore = holder.frames;
        idleFor(400);
        // At 40 ms per tick, 400 ms gives about 10 frames; more than 5 proves the loop keeps
        // reposting.
        assertTrue("tick loop keeps drawing", holder.frames > framesBefore + 5);
        assertTrue(lastFrame(), lastFrame().contains("wallpaper_item5"));

        File picture = tmp.newFile("mine.png");
        ImageIO.write(new BufferedImage(480, 800, BufferedImage.TYPE_INT_RGB), "png", picture);
        prefs.edit().putString("wallpaper_type", "local").putInt("wallpaper_index", 0)
                .putString("wallpaper_path", picture.getPath()).commit();
        // The broadcast makes the service react to the new local choice; idle delivers it, and
        // idleFor(100) lets ticks draw the file.
        service.sendBroadcast(new Intent("com.lannedor.way.wallpaper.change"));
        idle();
        idleFor(100);
        assertTrue(lastFrame(), lastFrame().contains(picture.getPath()));
        assertFalse(lastFrame(), lastFrame().contains("wallpaper_item"));
    }

    @Test
    public void tiltMovesTargetWithinClampsAndOffsetFollows() {
        SensorManager sensorManager = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
        assertFalse(shadowOf(sensorManager).getListeners().isEmpty());
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {9.5F, 30.0F, 1.0F}).build());
        // x 9.5 and y 30 are expected to land on the limits 3 and 5, the largest shifts
        // fillMatrix's margins allow.
        assertEquals(3.0F, engine.targetX, 0.0F);
        assertEquals(5.0F, engine.targetY, 0.0F);
        idleFor(1000);
        // After about 25 frames of one-fifth easing, the offset is within 0.5 of the target
        // without passing it.
        assertTrue(engine.offsetX > 2.5F && engine.offsetX <= 3.0F);
        assertTrue(engine.offsetY > 4.5F && engine.offsetY <= 5.0F);

        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {-9.5F, -30.0F, 1.0F}).build());
        assertEquals(-3.0F, engine.targetX, 0.0F);
        assertEquals(-5.0F, engine.targetY, 0.0F);
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {1.0F, 7.0F, 1.0F}).build());
        // In-range readings give targets inside the limits, here 1 and 2.
        assertEquals(1.0F, engine.targetX, 0.0F);
        assertEquals(2.0F, engine.targetY, 0.0F);

        engine.onVisibilityChanged(false);
        assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
        int frames = holder.frames;
        idleFor(500);
        // Hiding removes the listener and the pending tick, so the frame count cannot grow.
        assertEquals("no frames while invisible", frames, holder.frames);
    }

    @Test
    public void lowBatteryWithPowerSavingStopsLoopAndTurningItOffResumes() {
        prefs.edit().putBoolean("set_power_saving_state", true).commit();
        // The setting-change broadcast makes the service reread power saving and register its
        // battery receiver.
        service.sendBroadcast(new Intent("com.lannedor.way.setting.change"));
        idle();
        batteryAt(20);
        assertFalse(service.drawEnabled);
        // The tick posted before drawing was disabled still draws once but does not repost.
        idleFor(100); // the last scheduled tick draws the picture still
        int frames = holder.frames;
        idleFor(1000);
        assertEquals("no tick re-posted", frames, holder.frames);
        assertTrue(lastFrame(), lastFrame().contains("wallpaper_item5"));

        // the battery recovers while visible: the loop resumes by itself, and stops again when low
        batteryAt(30);
        idleFor(400);
        assertTrue("loop resumed after battery recovered", holder.frames > frames + 5);
        // 30 % resumes and 29 % stops again, so the expected threshold lies between the two.
        batteryAt(29);
        idleFor(100);
        frames = holder.frames;
        idleFor(1000);
        assertEquals("stopped again", frames, holder.frames);

        prefs.edit().putBoolean("set_power_saving_state", false).commit();
        service.sendBroadcast(new Intent("com.lannedor.way.setting.change"));
        idle();
        assertTrue(service.drawEnabled);
        idleFor(400);
        assertTrue("loop resumed", holder.frames > frames + 5);

        // the battery receiver is gone: another low-battery broadcast changes nothing
        batteryAt(5);
        assertTrue(service.drawEnabled);
    }

    @Test
    public void doubleTapWithAutoChangeOnSwitchesToAnotherBuiltInWallpaper() {
        doubleTap();
        assertEquals("换壁纸", ShadowToast.getTextOfLatestToast());
        assertEquals("goods", prefs.getString("wallpaper_type", null));
        int index = prefs.getInt("wallpaper_index", -1);
        assertNotEquals(4, index);
        // There are 18 built-in pictures, so a valid index lies in 0..17.
        assertTrue(index >= 0 && index < 18);
        assertFalse(engine.tapPending);
        idleFor(100);
        String name = service.getResources().getResourceEntryName(MainActivity.wallpaperResIds[index]);
        // The trailing space keeps a name such as wallpaper_item1 from matching wallpaper_item10.
        assertTrue(lastFrame(), lastFrame().contains(name + " "));

        for (int i = 0; i < 80; i++) { // the random pick never repeats the current wallpaper
            // Advancing the clock places each pair of taps after the previous pair's timestamps.
            idleFor(400);
            doubleTap();
            int next = prefs.getInt("wallpaper_index", -1);
            assertNotEquals(index, next);
            index = next;
        }

        // from a local picture (index -1) every built-in wallpaper can come up
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 2000 && seen.size() < 18; i++) {
            // The fields are reset every pass because changeWallpaper stores a built-in choice and
            // reloads it; from local, nothing is skipped, so 2000 tries should show all 18.
            service.wallpaperType = "local";
            service.wallpaperIndex = -1;
            engine.changeWallpaper(0);
            seen.add(prefs.getInt("wallpaper_index", -1));
        }
        assertEquals(18, seen.size());
    }

    @Test
    public void doubleTapWithAutoChangeOffDoesNothing() {
        prefs.edit().putBoolean("set_changge_wallpaper_state", false).commit();
        doubleTap();
        assertNull(ShadowToast.getLatestToast());
        // Index 4 from setUp is unchanged, and no toast was shown.
        assertEquals(4, prefs.getInt("wallpaper_index", -1));
        assertFalse(engine.tapPending);
    }
}
