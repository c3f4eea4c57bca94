package com.miridor.ui;

import android.content.Context;
import android.webkit.DownloadListener;

import com.miridor.core.AppDownloader;

/**
 * Sends every download the WebView starts to the shared AppDownloader, using only the URL.
 */
class WebDownloadListener implements DownloadListener {
	final WebContainer container;
	private final Context context;
	
	WebDownloadListener(WebContainer container, Context context) {
		this.container = container;
		this.context = context;
	}

	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		AppDownloader downloader = AppDownloader.getInstance();
		// User agent, content disposition, MIME type and length are not passed on, and the third
		// argument is always null.
		downloader.startDownload(context, url, null);
	}

}
