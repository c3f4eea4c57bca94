/*
 * Connects a WebView's chrome events to its WebContainer. Load progress sets the container's
 * progress bar, which is hidden at 100 and shown otherwise. The three file-chooser overloads all
 * go to the one-argument form, which passes the callback to the container's listener. Alerts whose
 * text starts with "clickBack:" are answered without showing a dialog.
 */
package com.miridor.ui;

import android.net.Uri;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class AdWebChromeClient extends WebChromeClient {
	final WebContainer container;
	
	AdWebChromeClient(WebContainer container) {
		this.container = container;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		container.progressBar.setProgress(newProgress);
		// Any value below 100, including a new load after a finished one, shows the bar again.
		if (newProgress == 100) {
			container.progressBar.setVisibility(View.GONE);
		} else {
			container.progressBar.setVisibility(View.VISIBLE);
		}
		super.onProgressChanged(view, newProgress);
	}

	// Android < 3.0
	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		// With no listener set, the upload callback is never called.
		if (container.fileChooserListener != null)
			container.fileChooserListener.selectFile(uploadMsg);
	}

	// Android 3.0+
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
		openFileChooser(uploadMsg);
	}

	// Android 4.1+
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		openFileChooser(uploadMsg);
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		// the alert provoked by WebContainer.back(): the page has handled the back action
		if (message.startsWith("clickBack:")) {
			// confirm() ends the pending JavaScript alert, and returning true means the WebView
			// shows no dialog.
			result.confirm();
			return true;
		}
		return super.onJsAlert(view, url, message, result);
	}

}
