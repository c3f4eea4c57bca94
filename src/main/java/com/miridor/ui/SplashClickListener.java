/*
 * Handles a tap on the splash image: a redirect URL containing ".apk" or ".APK" is downloaded,
 * anything else opens in a viewer, and a "splash" event is recorded in both cases. The splash
 * stays open and its countdown keeps running.
 */
package com.miridor.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.miridor.promo.SdkManager;
import com.miridor.core.AppDownloader;

class SplashClickListener implements View.OnClickListener {
	final SplashActivity splash;
	private final String redirectUrl;
	
	SplashClickListener(SplashActivity splash, String redirectUrl) {
		this.splash = splash;
		this.redirectUrl = redirectUrl;
	}

	@Override
	public void onClick(View v) {
		if (redirectUrl.contains(".apk") || redirectUrl.contains(".APK")) {
			AppDownloader downloader = AppDownloader.getInstance();
			downloader.startDownload(splash, redirectUrl, null);
		} else {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(redirectUrl));
			splash.startActivity(intent);
		}
		SdkManager.getInstance().recordEvent(splash, "splash");
	}

}
