/*
 * Tests the settings page's share and feedback entries, which open a chooser around an ACTION_SEND
 * intent, and its about entry, which shows a toast. It then tests the share gate of the local
 * page. The share_app flag in user_data records that the app was shared, and sharing sets it.
 * While the flag is unset, a second local picture brings up a share dialog instead of being saved;
 * the dialog's positive button shares directly and sets the flag.
 */
package com.lannedor.app.adawallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings page's share, feedback and about, and the share dialog of the local page. */
@RunWith(RobolectricTestRunner.class)
public class ShareFeedbackTest {
	/**
	 * The text both share paths put in EXTRA_TEXT, compared exactly.
	 */
	private static final String SHARE_TEXT = "我正在用动态壁纸http://a.app.qq.com/o/simple.jsp?pkgname=com.lannedor.app.adawallpaper";

	private MainActivity activity;

	/**
	 * Builds the activity and moves to the given page, 1 for the local pictures and 2 for
	 * settings, then idles so the page change has run.
	 */
	private void start(int page) {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.viewPager.setCurrentItem(page);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean shared() {
		// False until a share has set the flag.
		return activity.getSharedPreferences("user_data", Context.MODE_PRIVATE).getBoolean("share_app", false);
	}

	private Intent chosen() {
		// Checks that the next started activity is a chooser and returns the intent it wraps.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void settingsShareFeedbackAndAbout() {
		start(2);
		activity.findViewById(R.id.set_share).performClick();
		// Sharing from settings sets the saved flag and clears the activity's shareAppEnabled
		// field.
		assertTrue(shared());
		assertFalse(activity.shareAppEnabled);
		Intent send = chosen();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(SHARE_TEXT, send.getStringExtra(Intent.EXTRA_TEXT));

		activity.findViewById(R.id.set_feedback).performClick();
		send = chosen();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("动态摇摆壁纸 意见反馈", send.getStringExtra(Intent.EXTRA_SUBJECT));

		activity.findViewById(R.id.set_about).performClick();
		assertEquals("动态摇摆壁纸1.0.1", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareDialogOfTheLocalPageSharesAndLiftsTheGate() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Writes a 480 x 800 PNG, the smallest size the local page accepts, so only the gate can
		// stop it.
		File picked = new File(app.getFilesDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(picked);
		Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// one local picture is saved already: the share gate holds the second
		app.getSharedPreferences("wallpaper_path_set", Context.MODE_PRIVATE)
				.edit().putString("wallpaper_list_str", "/sdcard/saved.png").commit();
		start(1);

		// Serves the DATA column for this uri through the shadow content resolver, then delivers
		// the picker's answer straight to onActivityResult with request code 9 instead of going
		// through the grid.
		Uri uri = Uri.parse("content://picker/images/7");
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		cursor.setResults(new Object[][] { { picked.getPath() } });
		shadowOf(activity.getContentResolver()).setCursor(uri, cursor);
		activity.onActivityResult(9, Activity.RESULT_OK, new Intent().setData(uri));

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("分享应用即可永久开启此功能，点击试试吧", shadowOf(dialog).getMessage().toString());
		// The dialog appears while the flag is still unset and the saved list still holds only the
		// earlier path, so the picked picture was not added.
		assertFalse(shared());
		assertEquals("/sdcard/saved.png", app.getSharedPreferences("wallpaper_path_set", Context.MODE_PRIVATE)
				.getString("wallpaper_list_str", null));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(shared());
		// The positive button starts ACTION_SEND directly, without a chooser. It shows a start
		// toast followed by a success toast, which is the latest.
		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(SHARE_TEXT, send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(ShadowToast.showedToast("开始分享."));
		assertEquals("分享成功.", ShadowToast.getTextOfLatestToast());
	}
}
