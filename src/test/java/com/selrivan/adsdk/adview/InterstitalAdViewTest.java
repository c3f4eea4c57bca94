/*
 * Tests the interstitial ad that AdSdk.showInterAd shows in a Dialog. The tests cover its image,
 * impression and click tracking, dismissal by the close view, the back key and the show time, and
 * failure when the image is broken or empty or when no ad is served. show serves an ad and waits
 * for both onRequestAd and onImpressionAd before taking the latest dialog.
 */
package com.selrivan.adsdk.adview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selrivan.adsdk.AdTestSupport;
import com.selrivan.adsdk.ac.AdSdk;
import com.selrivan.adsdk.listener.InterstitalListener;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InterstitalAdViewTest extends AdTestSupport {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Returns the dialog only after the impression has been reported, so callers receive it
	 * already showing.
	 */
	private Dialog show(String name) throws Exception {
		serveAd(name);
		AdSdk.getInstance().showInterAd(activity).setListener(recorder(InterstitalListener.class));
		waitFor(() -> events.contains("onImpressionAd") && events.contains("onRequestAd"));
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void showsServedImageTracksImpressionAndClickOpensLandingPage() throws Exception {
		Dialog dialog = show("inter");
		assertTrue(dialog.isShowing());
		// The placement space_inter is sent in the ad request body.
		assertTrue(server.lastBody("/jssdk/ssp/android/getAd.do").contains("\"AdPlacementID\":\"space_inter\""));
		ImageView image = (ImageView) dialog.findViewById(3);
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertEquals(40, bitmap.getWidth());
		assertEquals(20, bitmap.getHeight());
		waitFor(() -> requested("GET api.example /pm/inter"));
		// Before any click, exactly three calls arrive: onRequestAd, onAdReady and onImpressionAd.
		assertEquals(3, events.size());
		assertTrue(events.containsAll(Arrays.asList("onRequestAd", "onAdReady", "onImpressionAd")));

		// The click dismisses the dialog, opens the land url, reports onClickAd and later requests
		// /cm/inter.
		image.performClick();
		assertFalse(dialog.isShowing());
		assertOpened(activity, "http://luna.58.com/land/inter");
		assertTrue(events.contains("onClickAd"));
		waitFor(() -> requested("GET api.example /cm/inter"));
	}

	@Test
	public void closeViewAndBackKeyDismiss() throws Exception {
		Dialog dialog = show("close");
		// The close view is the second child of the image's parent.
		ImageView close = (ImageView) ((ViewGroup) dialog.findViewById(3).getParent()).getChildAt(1);
		assertEquals(32, ((BitmapDrawable) close.getDrawable()).getBitmap().getWidth());// img/remove1.png
		// a tap on the close view reaches it through the word "关闭" that lies on it
		int[] at = new int[2];
		close.getLocationInWindow(at);
		// The tap point is the centre of the close view in window coordinates, so the touch passes
		// through the decor view's normal hit testing.
		float x = at[0] + close.getWidth() / 2f, y = at[1] + close.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		View window = dialog.getWindow().getDecorView();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Idling lets the work queued by the touch run before the dialog is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertTrue(events.contains("onDismissed"));

		events.clear();
		dialog = show("back");
		// A back key down event alone is enough to dismiss the dialog and report onDismissed.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(dialog.isShowing());
		assertTrue(events.contains("onDismissed"));
	}

	@Test
	public void showTimeDismissesTheAdWhenItRunsOut() throws Exception {
		serveAd("timed");
		InterstitalAdView ad = AdSdk.getInstance().showInterAd(activity);
		// A show time of 3 is set before the listener: after 2 seconds of idling the dialog is
		// still up, and after 4 seconds it is gone.
		ad.setShowTime(3);
		ad.setListener(recorder(InterstitalListener.class));
		waitFor(() -> events.contains("onImpressionAd"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(dialog.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(dialog.isShowing());
		assertTrue(events.contains("onDismissed"));
	}

	@Test
	public void brokenOrEmptyImageFailsTheImpression() throws Exception {
		server.putFile("/adsdk/broken.png", Arrays.copyOf(png(), 20), "image/png");// a PNG header, then the file breaks off
		// A zero-byte image must fail the impression in the same way.
		server.putFile("/adsdk/empty.png", new byte[0], "image/png");
		for (String name : Arrays.asList("broken", "empty")) {
			server.setAd("http://ssp.adserver.example/adsdk/" + name + ".png", "http://luna.58.com/land/" + name,
					Arrays.asList("http://api.example/pm/" + name), Arrays.<String>asList());
			// events is cleared on each round, so each ad's own failure is the one awaited.
			events.clear();
			AdSdk.getInstance().showInterAd(activity).setListener(recorder(InterstitalListener.class));
			waitFor(() -> events.contains("onImpressionFailed") && events.contains("onRequestAd"));
		}
		// No dialog was shown for either the broken image or the empty one.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void noAdFromServerFailsTheRequest() throws Exception {
		AdSdk.getInstance().showInterAd(activity).setListener(recorder(InterstitalListener.class));
		waitFor(() -> events.contains("onRequestAdFailed"));
		// With no ad set on the server, onRequestAdFailed is the only call, and no dialog appears.
		assertEquals(1, events.size());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
