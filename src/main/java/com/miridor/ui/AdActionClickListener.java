/*
 * Handles a tap on the full-screen ad image: opens the web address in a viewer or starts the APK
 * download, depending on the ad type, then closes the dialog activity.
 */
package com.miridor.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.miridor.core.AppDownloader;

class AdActionClickListener implements View.OnClickListener {
	final AdDialogActivity activity;
	private final String type;
	private final String webUrl;
	private final String apkUrl;
	private final String apkName;
	
	AdActionClickListener(AdDialogActivity activity, String type, String webUrl, String apkUrl, String apkName) {
		this.activity = activity;
		this.type = type;
		this.webUrl = webUrl;
		this.apkUrl = apkUrl;
		this.apkName = apkName;
	}

	@Override
	public void onClick(View v) {
		// type must be non-null. A value other than "web" or "app" starts nothing but still
		// finishes the activity.
		if (type.equals("web")) {
			Uri uri = Uri.parse(webUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(intent);
		} else if (type.equals("app")) {
			AppDownloader downloader = AppDownloader.getInstance();
			downloader.startDownload(activity, apkUrl, apkName);
		}
		activity.finish();
	}

}
