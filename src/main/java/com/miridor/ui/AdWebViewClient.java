/*
 * Routes each link the WebContainer would follow and reports page loading to the container's
 * listeners. Routing first refreshes the cache mode and lets the container's UrlChangeListener
 * claim the URL, then matches markers in the URL to open a browser, open a new WebActivity, hide
 * the view, download an APK or fetch an image; anything else loads in place.
 */
package com.miridor.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lannedor.app.res.R;
import com.miridor.promo.SdkManager;
import com.miridor.core.AppDownloader;
import com.miridor.core.ImageLoader;

class AdWebViewClient extends WebViewClient {
	final WebContainer container;
	private final Context context;
	
	AdWebViewClient(WebContainer container, Context context) {
		this.container = container;
		this.context = context;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		container.updateCacheMode(context);
		
		if (container.urlChangeListener != null) {
			if (container.urlChangeListener.onUrlChange(url))
				return true;
		}
			
		// The tests run in this order and the first match wins, so a URL holding both
		// target=browser and .apk opens the browser. Returning true in every case means the
		// WebView never loads the URL itself; the last branch loads it explicitly.
		if (url.contains("?target=browser")
				|| url.contains("&target=browser")) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.setData(Uri.parse(url));
			context.startActivity(intent);
			SdkManager.getInstance().recordEvent(container.getContext(), "browser");
		} else if (url.contains("?target=game")
				|| url.contains("&target=game")) {
			Intent intent = new Intent(context, WebActivity.class);
			intent.putExtra("url", url);
			context.startActivity(intent);
			SdkManager.getInstance().recordEvent(container.getContext(), "game");
		} else if (url.contains("?target=close")
				|| url.contains("&target=close")) {
			view.setVisibility(View.GONE);
			SdkManager.getInstance().recordEvent(container.getContext(), "close");
		} else if (url.contains(".apk") || url.contains(".APK")) {
			AppDownloader downloader = AppDownloader.getInstance();
			downloader.startDownload(container.getContext(), url, null);
			SdkManager.getInstance().recordEvent(container.getContext(), "download");
		} else if (url.contains("?target=imagedownload") || url.contains("&target=imagedownload")) {
			ImageLoader loader = new ImageLoader();
			loader.load(container.getContext(), url, ImageLoader.CACHE_DISK, new ImageDownloadCallback(this));
		} else {
			// A new in-place page turns off the page-driven handling in WebContainer.back until
			// that page calls useWebClickBack again.
			container.clickBackEnabled = false;
			view.loadUrl(url);
		}
		return true;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		// On a load error the view returns to the previous page when one exists, then shows the
		// no-network tip.
		if (view.canGoBack()) {
			view.goBack();
		}
		Toast.makeText(
				context,
				context.getString(R.string.nonet_tip_text),
				Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		Log.d("hehe", "onPageFinished execute");
		if (container.loadStateListener != null)
			container.loadStateListener.onLoadFinish();
		
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		Log.d("hehe", "onPageStarted execute");
		if (container.loadStateListener != null)
			container.loadStateListener.onLoadStart();
	}
}
