package com.miridor.ui;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.miridor.core.ImageLoader;

class ImageDownloadCallback implements ImageLoader.ImageCallback {
	final AdWebViewClient client;
	
	ImageDownloadCallback(AdWebViewClient client) {
		this.client = client;
	}

	@Override
	public void onLoaded(Drawable d) {
		Toast.makeText(client.container.getContext(), "图片已保存", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onLoadFailed() {
		// ImageLoader reports the failure from its download thread
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(client.container.getContext(), "图片保存失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

}
