/*
 * Stores a newly fetched start ad once its image has loaded, writing image_url and redirect_url
 * into the "ad" preferences that showStartAd reads on the next launch. A failed load leaves the
 * previous ad in place.
 */
package com.miridor.promo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import com.miridor.core.ImageLoader;

class StartImageListener implements ImageLoader.ImageCallback{
	
	private final Activity activity;
	private final String imageUrl, redirectUrl;
	StartImageListener(Activity activity, String imageUrl, String redirectUrl){
		this.activity = activity;
		this.imageUrl = imageUrl;
		this.redirectUrl = redirectUrl;
	}
	@Override
	public void onLoaded(Drawable bitmap) {
		SharedPreferences pref = activity.getSharedPreferences("ad", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = pref.edit();
		ed.putString("image_url", imageUrl);
		if(redirectUrl != null){
			ed.putString("redirect_url", redirectUrl);
		}else if(pref.contains("redirect_url")){
			ed.remove("redirect_url");
		}
		ed.commit();
	}

	@Override
	public void onLoadFailed() {
		
	}

}
