package com.selrivan.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.selrivan.adsdk.adview.WebViewActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.Before;

import standin.StandInServer;

/** Shared setup of the ad SDK tests: the stand-in server, a served ad, a listener that records its calls. */
public abstract class AdTestSupport {
	protected static StandInServer server;
	/**
	 * A thread-safe list, so waitFor can read it while other threads may be adding to it.
	 */
	protected final List<String> events = new CopyOnWriteArrayList<String>();

	@Before
	public void startServer() {
		server = StandInServer.start();
		// Resets before each test so files, ads and requests from earlier tests do not leak into
		// later ones.
		server.reset();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** A listener of the given interface recording "method firstArg" for each call. */
	@SuppressWarnings("unchecked")
	protected <T> T recorder(Class<T> type) {
		// The proxy implements every method of the interface, so any listener type can be recorded
		// without writing a class for it.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method m, Object[] args) {
				// Only the first argument is kept, and a call with no arguments records just the
				// method name.
				events.add(m.getName() + (args == null ? "" : " " + args[0]));
				// Returning null only works for void or object results, because a primitive return
				// type would throw NullPointerException.
				return null;
			}
		});
	}

	protected static byte[] png() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// An all-black 40x20 image, and tests check these dimensions on the decoded bitmap.
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** Puts a 40x20 image /adsdk/NAME.png and an ad using it, landing /land/NAME, pm /pm/NAME, cm /cm/NAME. */
	protected static void serveAd(String name) throws IOException {
		server.putFile("/adsdk/" + name + ".png", png(), "image/png");
		server.setAd("http://ssp.adserver.example/adsdk/" + name + ".png", "http://luna.58.com/land/" + name,
				Arrays.asList("http://api.example/pm/" + name), Arrays.asList("http://api.example/cm/" + name));
	}

	protected static boolean requested(String request) {
		return server.requests().contains(request);
	}

	/** Runs the main looper until done holds (at most 10 s). */
	protected static void waitFor(Callable<Boolean> done) throws Exception {
		// The sleep lets background threads make progress, and idle then runs whatever they posted
		// to the main looper.
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checks once more, so a timeout fails the test rather than passing silently.
		assertTrue(done.call());
	}

	/**
	 * Landing pages must open in WebViewActivity with the url in the LandUrl extra.
	 */
	protected static void assertOpened(Activity activity, String landUrl) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(landUrl, next.getStringExtra("LandUrl"));
	}
}
