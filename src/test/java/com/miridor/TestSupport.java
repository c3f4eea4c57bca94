package com.miridor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.miridor.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;

import standin.StandInServer;

/**
 * Shared by the com.miridor tests; those that extend it get the stand-in servers, emptied before each test,
 * and ImageLoader's cache folder, which callers make first (AdController.onAppStart).
 */
public abstract class TestSupport {
	protected StandInServer server;

	@Before
	public void startServer() {
		server = StandInServer.start();
		server.reset();
		ImageLoader.ensureImageDir();
	}

	@AfterClass
	public static void stopServer() {
		StandInServer.start().stop();
	}

	/** Runs the main looper until done holds (background work answered); fails after about 10 s. */
	public static void await(Callable<Boolean> done) throws Exception {
		// 1000 passes of 10 ms is about 10 s. Idling each pass runs the callbacks that background
		// work posted to the main looper.
		for (int i = 0; i < 1000 && !done.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checks once more, so a condition that turns true on the last pass still passes.
		assertTrue("timed out", done.call());
	}

	/** Drops a singleton an earlier test left holding that test's context. */
	public static void clear(Class<?> c) throws Exception {
		// Needs a static field named "instance"; otherwise getDeclaredField throws
		// NoSuchFieldException.
		Field f = c.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	public static byte[] png(int w, int h) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument has no effect.
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
