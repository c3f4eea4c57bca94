/*
 * Tells the user how an image save ended by showing a short toast, using the context of the
 * client's container. The loaded Drawable itself is ignored.
 */
package com.miridor.ui;

import android.graphics.drawable.Drawable;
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
		Toast.makeText(client.container.getContext(), "图片保存失败", Toast.LENGTH_SHORT).show();
	}

}
