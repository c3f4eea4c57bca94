/*
 * Tests SplashActivity given an image url and a redirect url. The image loads from the test
 * server. A tap opens the redirect in a viewer, or, for an apk link, queues a download titled from
 * the name query. The activity also finishes on its own after a countdown.
 */
package com.miridor.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import com.miridor.TestSupport;
import com.miridor.core.AppDownloader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends TestSupport {
	@Before
	public void setUp() throws Exception {
		server.putFile("/img/splash.png", png(6, 4), "image/png");
		clear(AppDownloader.class);
	}

	private SplashActivity start(String redirect) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
				.putExtra("image_url", "http://api.example/img/splash.png").putExtra("redirect_url", redirect);
		SplashActivity s = Robolectric.buildActivity(SplashActivity.class, i).setup().get();
		// start waits for the asynchronous image load, so every test begins with the image already
		// shown.
		await(() -> s.imageView.getDrawable() != null);
		return s;
	}

	@Test
	public void showsImageTapOpensRedirectAndEndsAfterCountdown() throws Exception {
		SplashActivity s = start("http://api.example/land");
		// A width of 6 comes from png(6, 4) and confirms that the served splash image is the one
		// shown.
		assertEquals(6, s.imageView.getDrawable().getIntrinsicWidth());
		s.imageView.performClick();
		Intent open = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// The tap only opens the redirect; finishing is left to the countdown that the next line
		// waits out.
		assertEquals("http://api.example/land", open.getDataString());
		await(() -> s.isFinishing());// 5 s
	}

	@Test
	public void tapOnApkRedirectDownloads() throws Exception {
		// The name=S query becomes the download title S.
		SplashActivity s = start("http://api.example/s.apk?name=S");
		s.imageView.performClick();
		DownloadManager dm = (DownloadManager) s.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals("S", shadowOf(shadowOf(dm).getRequest(0)).getTitle());
	}
}
