/*
 * Acts as the image callback for a "web" full-screen ad. After the image has loaded, it opens
 * AdDialogActivity with "fulls", full_type "web", the image URL and the page URL. The drawable is
 * unused, and a failed load shows nothing.
 */
package com.miridor.promo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.miridor.core.ImageLoader;
import com.miridor.ui.AdDialogActivity;

class WebFullAdListener implements ImageLoader.ImageCallback{
	
	private final Activity activity;
	private final String imageUrl, webUrl;
	
	WebFullAdListener(Activity activity, String imageUrl, String webUrl){
		this.activity = activity;
		this.imageUrl = imageUrl;
		this.webUrl = webUrl;
	}
	@Override
	public void onLoaded(Drawable bitmap) {
		Intent i = new Intent(activity, AdDialogActivity.class);
		i.putExtra("fulls", true);
		i.putExtra("full_type", "web");
		i.putExtra("img_url", imageUrl);
		i.putExtra("web_url", webUrl);
		activity.startActivity(i);
	}

	@Override
	public void onLoadFailed() {
		
	}

}
