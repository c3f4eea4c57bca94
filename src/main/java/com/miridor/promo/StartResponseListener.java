/*
 * Handles the "show_ad" response. A "start" object starts loading its image, and
 * StartImageListener stores it for the next launch; a missing "start" clears image_url so no
 * splash shows next time. A "fulls" object goes to AdController.showFullAd. A JSONException is
 * logged and stops the rest, while onError and onNoData leave the cache unchanged.
 */
package com.miridor.promo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.miridor.core.ImageLoader;
import com.miridor.core.RequestManager2;

import org.json.JSONException;
import org.json.JSONObject;

class StartResponseListener implements RequestManager2.ResponseCallback{
	
	private final Activity activity;
	
	StartResponseListener(Activity activity){
		this.activity = activity;
	}
	@Override
	public void onSuccess(Object response) {
		JSONObject data = (JSONObject) response;
		try {
			if(data.has("start")){
				// image_url is required inside "start". If it is missing, JSONException skips the
				// rest, including "fulls".
				String imageUrl = data.getJSONObject("start").getString("image_url");
				String redirectUrl = null;
				if(data.getJSONObject("start").has("redirect_url")){
					redirectUrl = data.getJSONObject("start").getString("redirect_url");
				}
				new ImageLoader().load(activity, imageUrl, ImageLoader.CACHE_DISK,
						new StartImageListener(activity, imageUrl, redirectUrl));
			}else{
				// redirect_url is left in place, but showStartAd reads it only when image_url
				// exists.
				SharedPreferences pref = activity.getSharedPreferences("ad", Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = pref.edit();
				if(pref.contains("image_url")){
					ed.remove("image_url");
					ed.commit();
				}
			}
			data.has("recommend");
			if(data.has("fulls")){
				JSONObject fullObj = data.getJSONObject("fulls");
				AdController.getInstance().showFullAd(activity, fullObj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError(int errno, String error, String response) {
		
	}

	@Override
	public void onNoData() {
		
	}
	

}
