package com.selrivan.adsdk.adview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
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
		BannerAdView banner = AdSdk.getInstance().showBannerAd(layout, activity);
		banner.setListener(recorder(BanAndFrontListener.class));
		waitFor(() -> events.contains("onRequestAd") && banner.getChildCount() == 1);
		ImageView image = (ImageView) banner.getChildAt(0);
		assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		assertEquals(width, image.getLayoutParams().width);
		assertEquals(width / 2, image.getLayoutParams().height);
		waitFor(() -> requested("GET api.example /pm/banner"));

		image.performClick();
		assertOpened(activity, "http://luna.58.com/land/banner");
		waitFor(() -> requested("GET api.example /cm/banner"));
		banner.destroy();
		assertEquals(0, layout.getChildCount());
	}

	@Test
	public void nativeAdShowsFeedAdAndClickOpensLandingPage() throws Exception {
		server.putFile("/adsdk/feed.png", png(), "image/png");
		server.setFeedAd("http://luna.58.com/adsdk/feed.png", "Main title", "Sub title", "Company",
				"http://luna.58.com/land/feed");
		NativeAdView view = new NativeAdView(activity);
		view.setListener(recorder(BanAndFrontListener.class));
		waitFor(() -> events.contains("onImpressionAd"));
		assertEquals("Main title", ((TextView) view.findViewById(R.id.txtMainTitle)).getText().toString());
		assertEquals("Sub title", ((TextView) view.findViewById(R.id.txtSubTitle)).getText().toString());
		assertNotNull(view.findViewById(R.id.imgTitle).getBackground());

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
		waitFor(() -> events.size() == 5);
		assertEquals(Arrays.asList("onRequestAd", "MaterialUrl http://ssp.adserver.example/adsdk/noshow.png",
				"MaterialExpose [http://api.example/pm/noshow]", "LandUrl http://luna.58.com/land/noshow",
				"LandExpose [http://api.example/cm/noshow]"), events);
		assertTrue(server.lastBody("/jssdk/ssp/android/getAd.do").contains("\"AdPlacementID\":\"space_no_show\""));

		server.reset();
		events.clear();
		new NoShowAdView(activity).setListener(recorder(NoTypeListener.class));
		waitFor(() -> events.contains("onRequestAdFailed"));
	}

	@Test
	public void webViewActivityLoadsLandUrlAndBackBarCloses() {
		Intent intent = new Intent(activity, WebViewActivity.class).putExtra("LandUrl", "http://luna.58.com/land/web");
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertEquals("http://luna.58.com/land/web", shadowOf((WebView) web.findViewById(3)).getLastLoadedUrl());
		((ViewGroup) web.findViewById(1)).getChildAt(0).performClick();
		assertTrue(web.isFinishing());
	}
}
