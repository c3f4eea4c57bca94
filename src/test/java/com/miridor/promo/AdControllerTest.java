/*
 * Tests AdController.onAppStart against an Activity and the user_data and ad preference files. It
 * records install and open days and asks once per new day for a market review, unless offline or
 * already reviewed. It saves a served start image and shows it through SplashActivity on the next
 * start. It opens AdDialogActivity for a served full-screen ad or message. setUp serves empty
 * answers, so each test enables only the feature it checks.
 */
package com.miridor.promo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.format.Time;

import com.miridor.TestSupport;
import com.miridor.ui.AdDialogActivity;
import com.miridor.ui.SplashActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AdControllerTest extends TestSupport {
	private Activity activity;
	private SharedPreferences user;
	/**
	 * Set to the current time in setUp; tests compare the stored days with it.
	 */
	private final Time now = new Time();

	@Before
	public void setUp() {
		// nothing to show unless a test serves it
		server.setData("show_ad", "{}");
		server.setData("show_msg", "null");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		user = activity.getSharedPreferences("user_data", Context.MODE_PRIVATE);
		now.setToNow();
	}

	private void start() {
		AdController.getInstance().onAppStart(activity);
	}

	private void lastStartWasAnotherDay() {
		// Stores a month day sure to differ from today's: monthDay % 28 + 1 maps 5 to 6, 28 to 1
		// and 31 to 4, and never equals its input.
		user.edit().putInt("month_day", now.monthDay % 28 + 1).commit();
	}

	@Test
	public void onAppStartRecordsDays() {
		// A first start stores today's year day as both install and open day, plus today's month
		// day; with no earlier day there is no prompt.
		start();
		assertEquals(now.yearDay, user.getInt("install_yearday", -1));
		assertEquals(now.yearDay, user.getInt("open_yearday", -1));
		assertEquals(now.monthDay, user.getInt("month_day", -1));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());// first day: no prompt
	}

	@Test
	public void newDayPromptsOnceAndOkOpensMarket() {
		// A different stored day brings a prompt. That start also stores today, so a second start
		// on the same day shows nothing.
		lastStartWasAnotherDay();
		start();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		ShadowAlertDialog.reset();
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());// same day

		// OK opens the app's market page and sets evaluate, after which even a new day brings no
		// prompt.
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.lannedor.app.adawallpaper", market.getDataString());
		assertTrue(user.getBoolean("evaluate", false));
		lastStartWasAnotherDay();
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());// evaluated: never again
	}

	@Test
	public void noPromptOffline() {
		// Without an active network, no prompt is shown, even on a new day.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		lastStartWasAnotherDay();
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void servedStartImageShowsOnNextStart() throws Exception {
		// The first start fetches the start ad in the background and saves its image_url in the ad
		// preferences, but no splash starts yet.
		server.putFile("/img/start.png", png(4, 4), "image/png");
		server.setData("show_ad", "{\"start\":{\"image_url\":\"http://api.example/img/start.png\",\"redirect_url\":\"http://api.example/land\"}}");
		SharedPreferences ad = activity.getSharedPreferences("ad", Context.MODE_PRIVATE);
		start();
		await(() -> ad.contains("image_url"));
		assertNull(shadowOf(activity).getNextStartedActivity());

		// The next start shows SplashActivity with the saved URLs. Since the server now serves no
		// start ad, the saved entry is removed afterwards.
		server.setData("show_ad", "{}");
		start();
		Intent splash = shadowOf(activity).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
		assertEquals("http://api.example/img/start.png", splash.getStringExtra("image_url"));
		assertEquals("http://api.example/land", splash.getStringExtra("redirect_url"));
		await(() -> !ad.contains("image_url"));// no start ad served any more
	}

	private Intent awaitStarted() throws Exception {
		// Peeks so the intent is not consumed while waiting, then takes it and checks that it
		// opens AdDialogActivity.
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdDialogActivity.class.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void servedWebFullAdOpensAdDialog() throws Exception {
		server.putFile("/img/full.png", png(4, 4), "image/png");
		server.setData("show_ad", "{\"fulls\":{\"type\":true,\"full_type\":\"web\",\"img_url\":\"http://api.example/img/full.png\",\"web_url\":\"http://api.example/page\"}}");
		start();
		Intent i = awaitStarted();
		// A full ad of type web is passed on with the fulls flag and its web_url.
		assertTrue(i.getBooleanExtra("fulls", false));
		assertEquals("http://api.example/page", i.getStringExtra("web_url"));
	}

	@Test
	public void servedMessageOpensAdDialog() throws Exception {
		server.setData("show_msg", "{\"package\":\"com.other\",\"title\":\"Hi\"}");
		start();
		Intent i = awaitStarted();
		// A served message is passed on whole as JSON in action_data, fetched by a POST carrying
		// app_id=adawallpaper.
		assertEquals("Hi", new JSONObject(i.getStringExtra("action_data")).getString("title"));
		assertTrue(server.requests().contains("POST api.example /andmsg/show_msg.php?app_id=adawallpaper"));
	}
}
