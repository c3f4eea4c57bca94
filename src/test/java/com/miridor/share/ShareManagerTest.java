/*
 * Exercises the share intents of ShareManager from a Robolectric activity, reading each started
 * intent back through started().
 */
package com.miridor.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Each call takes the next queued started intent, so consecutive calls see successive shares,
	 * and the result is null when no intent was started.
	 */
	private Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void shareImageUriOpensTheSystemShare() {
		Uri uri = Uri.parse("file:///sdcard/wallpaper.png");
		ShareManager.getInstance(activity).shareImageUri(activity, "看看这张", uri);
		Intent send = started();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("看看这张", send.getStringExtra(Intent.EXTRA_TEXT));

		// When the uri is null, the share falls back to plain text.
		ShareManager.getInstance(activity).shareImageUri(activity, "只有文字", null);
		assertEquals("text/plain", started().getType());
		// When the text is null, nothing is started, even if an image uri is given.
		ShareManager.getInstance(activity).shareImageUri(activity, null, uri);
		assertNull(started());
	}

	@Test
	public void shareBoardCarriesTextLinkAndTitle() {
		ShareManager.getInstance(activity).shareWithImageUrl(activity, "好壁纸", "动态壁纸",
				"http://t.example/app", "http://t.example/icon.png");
		// The board-style shares start a chooser, and the actual send intent is stored in its
		// EXTRA_INTENT.
		Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The text and the link are joined with no separator between them.
		assertEquals("好壁纸http://t.example/app", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("动态壁纸", send.getStringExtra(Intent.EXTRA_SUBJECT));

		ShareManager.getInstance(activity).shareMusic(activity, "http://t.example/song.mp3", "歌手", "歌", "http://t.example/t.png");
		send = started().getParcelableExtra(Intent.EXTRA_INTENT);
		// For music, only the end of the text is fixed: it ends with the song url.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://t.example/song.mp3"));
		assertEquals("歌", send.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
