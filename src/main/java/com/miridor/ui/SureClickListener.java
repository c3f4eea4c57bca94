/*
 * Confirm-button handler: downloads the activity's url under appName, which stays null when no
 * action_data was given, then closes the dialog.
 */
package com.miridor.ui;

import android.view.View;

import com.miridor.core.AppDownloader;

class SureClickListener implements View.OnClickListener {
	final AdDialogActivity activity;
	
	SureClickListener(AdDialogActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		AppDownloader downloader = AppDownloader.getInstance();
		downloader.startDownload(activity, activity.url, activity.appName);
		activity.finish();
	}

}
