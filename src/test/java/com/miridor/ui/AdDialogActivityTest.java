/*
 * Tests AdDialogActivity in the two modes chosen by its intent extras. The first is a message
 * dialog built from the JSON in action_data, whose sure button queues a DownloadManager request.
 * The second is a full-screen image ad selected by the fulls extra. Images come from the test
 * server set up in setUp, so the tests await the asynchronous load before they check drawables.
 */
package com.miridor.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lannedor.app.res.R;
import com.miridor.TestSupport;
import com.miridor.core.AppDownloader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdDialogActivityTest extends TestSupport {

	@Before
	public void setUp() throws Exception {
		// png(4, 4) yields an image 4 pixels wide, so the intrinsic width of 4 checked later
		// proves that this file was the one loaded.
		server.putFile("/img/ad.png", png(4, 4), "image/png");
		clear(AppDownloader.class);
	}

	private AdDialogActivity start(Intent i) {
		// setClass reuses the caller's intent and points it at AdDialogActivity, so each test only
		// needs to supply extras.
		return Robolectric.buildActivity(AdDialogActivity.class,
				i.setClass(RuntimeEnvironment.getApplication(), AdDialogActivity.class)).setup().get();
	}

	private static String text(AdDialogActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void messageDialogShowsDataAndSureDownloads() throws Exception {
		// Every field of the message dialog comes from this single JSON string, and the icon url
		// points at the served 4x4 image.
		AdDialogActivity a = start(new Intent().putExtra("action_data", "{\"package\":\"com.other\","
				+ "\"url\":\"http://api.example/m.apk\",\"icon_url\":\"http://api.example/img/ad.png\",\"name\":\"MyApp\","
				+ "\"title\":\"T\",\"content\":\"C\",\"btn_sure\":\"Go\",\"btn_cancle\":\"No\"}"));
		assertEquals("T", text(a, R.id.miridor_msgdown_title));
		assertEquals("C", text(a, R.id.miridor_msgdown_content));
		assertEquals("No", text(a, R.id.miridor_msgdown_btn_cancle));
		await(() -> a.iconView.getDrawable() != null);
		assertEquals(4, a.iconView.getDrawable().getIntrinsicWidth());

		a.findViewById(R.id.miridor_msgdown_sure).performClick();
		DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
		// getRequest(0) is the first queued request, so this checks that the sure click queued the
		// apk url with the app name as its title.
		assertEquals("http://api.example/m.apk", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
		assertEquals("MyApp", shadowOf(shadowOf(dm).getRequest(0)).getTitle());
		assertTrue(a.isFinishing());
	}

	@Test
	public void messageDialogDefaultsAndCancelCloses() throws Exception {
		// With no extras at all, every text in the dialog falls back to a default.
		AdDialogActivity a = start(new Intent());
		await(() -> a.iconView.getVisibility() == View.GONE); // the default icon url "aa" cannot load
		assertEquals("下载", text(a, R.id.miridor_msgdown_title));
		assertEquals("试下这个app吧", text(a, R.id.miridor_msgdown_content));
		assertEquals("确定", text(a, R.id.miridor_msgdown_sure));
		assertEquals("取消", text(a, R.id.miridor_msgdown_btn_cancle));
		a.findViewById(R.id.miridor_msgdown_btn_cancle).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void backTwiceClosesTheDialog() {
		AdDialogActivity a = start(new Intent());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press is consumed, returning true without finishing, and only the second
		// press finishes the activity.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(a.isFinishing());
	}

	private AdDialogActivity fullScreen() {
		return start(new Intent().putExtra("fulls", true).putExtra("full_type", "web")
				.putExtra("img_url", "http://api.example/img/ad.png").putExtra("web_url", "http://api.example/page"));
	}

	@Test
	public void fullScreenAdImageOpensPageAndCloseFinishes() throws Exception {
		AdDialogActivity a = fullScreen();
		await(() -> a.fullImage.getDrawable() != null);
		a.fullImage.performClick();
		// getDataString shows that the page is opened through the intent's data uri rather than
		// through a url extra.
		assertEquals("http://api.example/page", shadowOf(a).getNextStartedActivity().getDataString());
		assertTrue(a.isFinishing());

		// A fresh activity is needed because a is already finishing.
		AdDialogActivity b = fullScreen();
		b.findViewById(R.id.miridor_fulls_close).performClick();
		assertTrue(b.isFinishing());
	}
}
