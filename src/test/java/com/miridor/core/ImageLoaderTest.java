/*
 * Tests ImageLoader's three sources in order: HTTP on the first load, then memory, then the disk
 * cache file named by getCachePath. It also checks that a failed load calls back on the main
 * thread. Each callback appends to got: a bitmap on success, or a string naming the thread on
 * failure.
 */
package com.miridor.core;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.miridor.TestSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest extends TestSupport {
	private static final String URL = "http://api.example/img/loader.png";
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Object> got = new ArrayList<Object>();
	private final ImageLoader.ImageCallback cb = new ImageLoader.ImageCallback() {
		public void onLoaded(Drawable d) { got.add(((BitmapDrawable) d).getBitmap()); }
		// Records which thread the failure arrived on, so the test can require the main thread.
		public void onLoadFailed() { got.add(Looper.myLooper() == Looper.getMainLooper() ? "failed" : "failed off the main thread"); }
	};

	@Test
	public void loadsOverHttpThenFromCache() throws Exception {
		server.putFile("/img/loader.png", png(8, 6), "image/png");
		ImageLoader loader = new ImageLoader();
		loader.load(app, URL, ImageLoader.CACHE_DISK, cb);
		// The HTTP load answers asynchronously, so the test runs the main looper until one result
		// is in.
		await(() -> got.size() == 1);
		assertEquals(8, ((android.graphics.Bitmap) got.get(0)).getWidth());
		File cache = new File(loader.getCachePath(URL));
		assertTrue(cache.exists());

		// No await follows the memory and disk loads, so both must call back before load returns;
		// the list reaching 3 at once proves it.
		new ImageLoader().load(app, URL, ImageLoader.CACHE_DISK, cb);// memory
		String other = "http://api.example/img/never-served.png";
		// Copying the cache file under another URL's cache path makes a URL the server never
		// served load from disk.
		Files.copy(cache.toPath(), new File(loader.getCachePath(other)).toPath());
		new ImageLoader().load(app, other, ImageLoader.CACHE_DISK, cb);// disk
		assertEquals(3, got.size());
		assertEquals(6, ((android.graphics.Bitmap) got.get(2)).getHeight());
		// All three loads together caused a single HTTP request.
		assertEquals(1, server.requests().size());

		loader.deleteCache(other);
		assertFalse(new File(loader.getCachePath(other)).exists());
	}

	@Test
	public void unreachableImageFailsOnTheMainThread() throws Exception {
		// nothing listens on port 81
		new ImageLoader().load(app, "http://api.example:81/img/a.png", ImageLoader.CACHE_DISK, cb);
		// Exactly one result arrives, and it is the main-thread failure.
		await(() -> !got.isEmpty());
		assertEquals("[failed]", got.toString());
	}
}
