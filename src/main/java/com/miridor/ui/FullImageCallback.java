/*
 * Sizes the full-screen ad image once it has loaded: the width is 68% of the screen and the height
 * keeps the drawable's aspect ratio. Example: a 1080 px screen gives width 734, and a 400 by 600
 * image, ratio 1.5, gets height 1101.
 */
package com.miridor.ui;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.miridor.core.ImageLoader;

class FullImageCallback implements ImageLoader.ImageCallback {
	final AdDialogActivity activity;
	
	FullImageCallback(AdDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoaded(Drawable d) {
		activity.fullImage.setImageDrawable(d);
		
		int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
		ViewGroup.LayoutParams lp = activity.fullImage.getLayoutParams();
		lp.width = (int) (screenWidth * 0.68);
		float scale = (float)d.getIntrinsicHeight() / d.getIntrinsicWidth();
		lp.height = (int) (lp.width * scale);
		activity.fullImage.setLayoutParams(lp);
	}

	@Override
	public void onLoadFailed() {
		
	}

}
