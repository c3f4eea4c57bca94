/*
 * Walks through MainActivity under Robolectric and prints each step: the gallery grid, the local
 * tab and its add cell, the settings taps with their toasts, and a back press that is expected to
 * bring up an interstitial ad served by StandInServer. It then runs AdaWallpaper on a FrameHolder
 * for one simulated second and prints the frame count and the last frame's drawing.
 */
package com.lannedor.app.adawallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.miridor.TestSupport;

import standin.StandInServer;

/**
 * The start command (mvn -B -q test -Pstart): launches the app in its host, Robolectric, with the
 * stand-in ad server running, taps through it and prints what a user would see. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	private MainActivity activity;

	private static void say(String line) {
		System.out.println(line);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String icon(int viewId) {
		ImageView view = (ImageView) activity.findViewById(viewId);
		// Prints the resource entry name the tab image was created from, via the shadow drawable.
		return activity.getResources().getResourceEntryName(shadowOf(view.getDrawable()).getCreatedFromResId());
	}

	private void tap(String what, int viewId) {
		// Resetting first means only a toast raised by this tap is printed.
		ShadowToast.reset();
		activity.findViewById(viewId).performClick();
		idle();
		Toast toast = ShadowToast.getLatestToast();
		say("Tap " + what + (toast == null ? "" : ": toast \"" + ShadowToast.getTextOfLatestToast() + "\""));
	}

	private String opened() {
		// getNextStartedActivity consumes the queued intent, so each call reports only activities
		// started since the previous read.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? "nothing" : intent.toString();
	}

	@Test
	public void start() throws Exception {
		StandInServer server = StandInServer.start();
		// The server starts clean, serves a 640x400 PNG, and holds one ad whose image address
		// names that PNG's path.
		server.reset();
		server.putFile("/img/start_inter.png", TestSupport.png(640, 400), "image/png");
		server.setAd("http://ssp.adserver.example/img/start_inter.png", "http://ssp.adserver.example/landing.html",
				Arrays.asList("http://ssp.adserver.example/pm/start"), Arrays.asList("http://ssp.adserver.example/cm/start"));

		say("== 动态摇摆壁纸 in Robolectric (Android SDK 35) ==");
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		GridView goods = (GridView) activity.findViewById(R.id.goods_gridview);
		say("Main screen: page " + activity.viewPager.getCurrentItem() + " (gallery), tab icons " + icon(R.id.pager_tab_goods)
				+ " / " + icon(R.id.pager_tab_local) + " / " + icon(R.id.pager_tab_set) + "; "
				+ goods.getAdapter().getCount() + " wallpapers in the gallery grid");

		// Position 2 with id 2 is the third gallery cell.
		goods.performItemClick(goods.getAdapter().getView(2, null, goods), 2, 2);
		say("Tap gallery wallpaper 3: opened " + opened());

		tap("local tab", R.id.pager_tab_local_lay);
		GridView local = (GridView) activity.findViewById(R.id.local_gridview);
		say("Local page: " + local.getAdapter().getCount() + " cell (the add cell), tab icon " + icon(R.id.pager_tab_local));
		// Cell 0 of the local grid is the add cell, which starts an activity for a result.
		local.performItemClick(local.getAdapter().getView(0, null, local), 0, 0);
		say("Tap add: opened " + shadowOf(activity).getNextStartedActivityForResult().intent);

		tap("settings tab", R.id.pager_tab_set_lay);
		say("Settings: auto-change " + icon(R.id.set_changge_wallpaper_state) + ", power saving " + icon(R.id.set_power_saving_state));
		tap("about", R.id.set_about);
		tap("power saving", R.id.set_power_saving);
		tap("feedback", R.id.set_feedback);
		say("  opened " + opened());

		ShadowToast.reset();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		say("Back: toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
		// Polls up to 200 times with 25 ms real sleeps (about 5 s), idling the main looper each
		// time so the dialog can appear.
		for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
			Thread.sleep(25);
			idle();
		}
		say("Interstitial ad " + (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				? "showing" : "not shown") + "; ad server was asked: " + server.requests());
		// The server is stopped before the wallpaper part, which needs no network.
		server.stop();

		Context context = activity.getApplicationContext();
		// Prints the stored prefs that the service below loads as its wallpaper choice.
		say("Live wallpaper with the stored choice " + context.getSharedPreferences("user_data", Context.MODE_PRIVATE).getAll());
		AdaWallpaper service = Robolectric.buildService(AdaWallpaper.class).create().get();
		AdaWallpaperTest.FrameHolder holder = new AdaWallpaperTest.FrameHolder();
		AdaWallpaper.WallpaperEngine engine = (AdaWallpaper.WallpaperEngine) service.onCreateEngine();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 48, 80);
		engine.onVisibilityChanged(true);
		// One simulated second at 40 ms per tick should give about 25 frames.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		say("AdaWallpaper drew " + holder.frames + " frames in 1 s; last frame: "
				+ shadowOf(holder.last).getDescription().replace('\n', ' '));
		// Hiding the engine cancels its pending tick.
		engine.onVisibilityChanged(false);
	}
}
