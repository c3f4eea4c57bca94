/*
 * Puts the loaded icon into the message dialog and then deletes its cache entry, keyed by the
 * activity's iconUrl; if loading fails, the icon view is hidden.
 */
package com.miridor.ui;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.miridor.core.ImageLoader;

class MsgIconCallback implements ImageLoader.ImageCallback {
	final AdDialogActivity activity;
	private final ImageLoader imageLoader;
	
	MsgIconCallback(AdDialogActivity activity, ImageLoader imageLoader) {
		this.activity = activity;
		this.imageLoader = imageLoader;
	}

	@Override
	public void onLoaded(Drawable d) {
		activity.iconView.setImageDrawable(d);
		imageLoader.deleteCache(activity.iconUrl);
	}

	@Override
	public void onLoadFailed() {
		activity.iconView.setVisibility(View.GONE);
	}

}
