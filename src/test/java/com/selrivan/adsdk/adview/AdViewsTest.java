/*
 * Tests the ad SDK's banner, native and no-show views and its WebViewActivity against the test
 * server. serveAd supplies the ad and its image, and recorder proxies append each listener call to
 * events. Ads load asynchronously, so each test waits with waitFor, either on events or on server
 * requests such as /pm/NAME after display and /cm/NAME after a click.
 */
package com.selrivan.adsdk.adview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannedor.app.adawallpaper.R;
import com.selrivan.adsdk.AdTestSupport;
import com.selrivan.adsdk.ac.AdSdk;
import com.selrivan.adsdk.listener.BanAndFrontListener;
import com.selrivan.adsdk.listener.NoTypeListener;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdViewsTest extends AdTestSupport {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void bannerShowsImageAtScreenWidthAndClickOpensLandingPage() throws Exception {
		serveAd("banner");
		RelativeLayout layout = new RelativeLayout(activity);
		layout.addView(new TextView(activity));// the host's own view stays when the banner goes
		// showBannerAd places the returned banner inside layout, and destroy later removes it
		// again.
		BannerAdView banner = AdSdk.getInstance().showBannerAd(layout, activity);
		banner.setListener(recorder(BanAndFrontListener.class));
		// The listener is attached after the request has started, yet the wait still sees
		// onRequestAd together with the single image child.
		waitFor(() -> events.contains("onRequestAd") && banner.getChildCount() == 1);
		ImageView image = (ImageView) banner.getChildAt(0);
		assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		assertEquals(width, image.getLayoutParams().width);
		// The image is stretched to the screen width, with a height of half that width, matching
		// the 2:1 shape of the 40x20 image.
		assertEquals(width / 2, image.getLayoutParams().height);
		// The impression request for /pm/banner reaches the server after the image has been shown.
		waitFor(() -> requested("GET api.example /pm/banner"));

		image.performClick();
		assertOpened(activity, "http://luna.58.com/land/banner");
		waitFor(() -> requested("GET api.example /cm/banner"));
		banner.destroy();
		// Only the host's TextView remains, and the banner is gone from layout.
		assertEquals(1, layout.getChildCount());
		assertEquals(-1, layout.indexOfChild(banner));
	}

	@Test
	public void undecodableImageFailsWithoutShowingTheAd() throws Exception {
		byte[] cut = Arrays.copyOf(png(), 20);// a PNG header, then the file breaks off
		server.putFile("/adsdk/cut.png", cut, "image/png");
		server.putFile("/adsdk/cutfeed.png", cut, "image/png");
		server.setAd("http://ssp.adserver.example/adsdk/cut.png", "http://luna.58.com/land/cut",
				Arrays.asList("http://api.example/pm/cut"), Arrays.<String>asList());
		// The native view's feed ad uses a cut image as well, so the banner and the native view
		// both fail their impression.
		server.setFeedAd("http://luna.58.com/adsdk/cutfeed.png", "T", "S", "C", "http://luna.58.com/land/cutfeed");
		BannerAdView banner = AdSdk.getInstance().showBannerAd(new RelativeLayout(activity), activity);
		banner.setListener(recorder(BanAndFrontListener.class));
		new NativeAdView(activity).setListener(recorder(BanAndFrontListener.class));
		// A single onImpressionFailed is enough, whichever of the two views sends it.
		waitFor(() -> events.contains("onRequestAd") && events.contains("onImpressionFailed"));
		// Idling runs pending main-thread work, so a late onImpressionAd would show up in events
		// before the check.
		shadowOf(Looper.getMainLooper()).idle();
		banner.destroy();
		assertEquals(0, banner.getChildCount());
		assertFalse(events.contains("onImpressionAd"));
	}

	@Test
	public void listenersSetWhileTheCallerIsBusyStillHearTheResult() throws Exception {
		serveAd("late");// no feed ad: the native ad fails
		NoShowAdView noShow = new NoShowAdView(activity);
		NativeAdView nativeAd = new NativeAdView(activity);
		Thread.sleep(1000);// the caller's code goes on before it sets the listeners
		noShow.setLandCallBack(recorder(NoShowAdView.GetLandCallBack.class));
		nativeAd.setListener(recorder(BanAndFrontListener.class));
		// Three calls are expected: the land url and land exposure from NoShowAdView and the
		// failure from NativeAdView, with none lost although the listeners were set a second late.
		waitFor(() -> events.size() == 3);
		assertTrue(events.containsAll(Arrays.asList("LandUrl http://luna.58.com/land/late",
				"LandExpose [http://api.example/cm/late]", "onImpressionFailed")));
	}

	@Test
	public void nativeAdShowsFeedAdAndClickOpensLandingPage() throws Exception {
		server.putFile("/adsdk/feed.png", png(), "image/png");
		server.setFeedAd("http://luna.58.com/adsdk/feed.png", "Main title", "Sub title", "Company",
				"http://luna.58.com/land/feed");
		NativeAdView view = new NativeAdView(activity);
		view.setListener(recorder(BanAndFrontListener.class));
		waitFor(() -> events.contains("onImpressionAd"));
		// The native request asks for one ad of size 1152_1920 under aid=space_native.
		assertTrue(server.requests().toString().contains("/getadsver/adsapi?n=1&size=1152_1920&display=2&m=0&aid=space_native&ch="));
		assertEquals("Main title", ((TextView) view.findViewById(R.id.txtMainTitle)).getText().toString());
		assertEquals("Sub title", ((TextView) view.findViewById(R.id.txtSubTitle)).getText().toString());
		assertNotNull(view.findViewById(R.id.imgTitle).getBackground());

		// The click reports onClickAd and opens WebViewActivity with the feed ad's land url.
		view.findViewById(R.id.content_ad).performClick();
		assertTrue(events.contains("onClickAd"));
		assertOpened(activity, "http://luna.58.com/land/feed");
	}

	@Test
	public void noShowAdHandsUrlsAndTrackingToCallbacks() throws Exception {
		serveAd("noshow");
		NoShowAdView view = new NoShowAdView(activity);
		view.setListener(recorder(NoTypeListener.class));
		view.setMeterialCallBack(recorder(NoShowAdView.GetMaterialCallBack.class));
		view.setLandCallBack(recorder(NoShowAdView.GetLandCallBack.class));
		// Five calls arrive in a fixed order: the request, the material url and its pm list, then
		// the land url and its cm list.
		waitFor(() -> events.size() == 5);
		assertEquals(Arrays.asList("onRequestAd", "MaterialUrl http://ssp.adserver.example/adsdk/noshow.png",
				"MaterialExpose [http://api.example/pm/noshow]", "LandUrl http://luna.58.com/land/noshow",
				"LandExpose [http://api.example/cm/noshow]"), events);
		// The placement space_no_show is named in the ad request body.
		assertTrue(server.lastBody("/jssdk/ssp/android/getAd.do").contains("\"AdPlacementID\":\"space_no_show\""));

		// With the served ad reset, a new view reports onRequestAdFailed.
		server.reset();
		events.clear();
		new NoShowAdView(activity).setListener(recorder(NoTypeListener.class));
		waitFor(() -> events.contains("onRequestAdFailed"));
	}

	@Test
	public void webViewActivityLoadsLandUrlAndBackBarCloses() {
		Intent intent = new Intent(activity, WebViewActivity.class).putExtra("LandUrl", "http://luna.58.com/land/web");
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		// The activity gives its views numeric ids: view 3 is the WebView, and the first child of
		// view 1 closes the activity.
		assertEquals("http://luna.58.com/land/web", shadowOf((WebView) web.findViewById(3)).getLastLoadedUrl());
		((ViewGroup) web.findViewById(1)).getChildAt(0).performClick();
		assertTrue(web.isFinishing());
	}
}
