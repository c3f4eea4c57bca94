/*
 * Acts as the image callback for an "app" full-screen ad. Once the ad image has loaded with
 * ImageLoader.CACHE_DISK, it opens AdDialogActivity with the image URL, APK URL, package and name
 * as extras, marked by "fulls" and full_type "app". The loaded drawable is not passed on, and a
 * failed load shows nothing.
 */
package com.miridor.promo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.miridor.core.ImageLoader;
import com.miridor.ui.AdDialogActivity;

class AppFullAdListener implements ImageLoader.ImageCallback{
	
	private final Activity activity;
	private final String imageUrl, apkUrl, apkPackage, apkName;
	
	AppFullAdListener(Activity activity, String imageUrl, String apkUrl, String apkPackage, String apkName){
		this.activity = activity;
		this.imageUrl = imageUrl;
		this.apkUrl = apkUrl;
		this.apkPackage = apkPackage;
		this.apkName = apkName;
	}
	@Override
	public void onLoaded(Drawable bitmap) {
		Intent i = new Intent(activity, AdDialogActivity.class);
		i.putExtra("fulls", true);
		i.putExtra("full_type", "app");
		i.putExtra("img_url", imageUrl);
		i.putExtra("apk_url", apkUrl);
		i.putExtra("apk_package", apkPackage);
		// apkName may be null, because showFullAd reads it with optString and a null default.
		i.putExtra("apk_name", apkName);
		activity.startActivity(i);
	}

	@Override
	public void onLoadFailed() {
		
	}

}
