/*
 * Wraps the analytics and update libraries in a singleton and keeps a list of live activities.
 * trackActivity and trackPause forward to MobclickAgent.onResume and onPause, so they belong in
 * those lifecycle callbacks, where they also maintain the list. finishAll finishes each tracked
 * activity and drops the list. Update checks come in two forms: a plain one and one whose result
 * is shown to the user through UpdateResultListener.
 */
package com.miridor.promo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lannedor.app.res.R;
import com.miridor.ui.WebActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;

public class SdkManager {
	private static SdkManager instance = null;
	private List<Activity> activities = null;
	public static SdkManager getInstance(){
		if(instance == null) instance = new SdkManager();
		return instance;
	}
	public void checkUpdate(Context context){
		UmengUpdateAgent.update(context);
	}
	public void showRecommend(Context context){
		Intent i = new Intent(context, WebActivity.class);
		i.putExtra("url", context.getString(R.string.recommend_url));
		i.putExtra("stop_back", false);
		context.startActivity(i);
		MobclickAgent.onEvent(context, "recommend_ad_open");
	}
	public void checkUpdateWithListener(Context context){
		// Auto popup and wifi-only are turned off, so every result reaches UpdateResultListener,
		// which shows the dialog or a toast itself.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UpdateResultListener(context));
		UmengUpdateAgent.update(context);
	}
	public void trackActivity(Activity activity){
        MobclickAgent.onResume(activity);
        if(this.activities == null){
        	this.activities = new ArrayList<Activity>();
        }
        // The contains check keeps an activity from being listed twice when it resumes repeatedly.
        if(!this.activities.contains(activity)){
        	this.activities.add(activity);
        }
	}
	/**
	 *  finish all tracked activities
	 */
	public void finishAll(){
		if(this.activities != null){
			// len is read once, and nothing in the loop removes entries from the list.
			int len = this.activities.size();
			for(int i=0; i<len; i++){
				if(this.activities.get(i) != null){
					this.activities.get(i).finish();
				}
			}
			this.activities.clear();
			// Set to null so that the next trackActivity starts a new list.
			this.activities = null;
		}
	}
	public void trackPause(Activity activity){
        MobclickAgent.onPause(activity);
        // An activity is removed only when it is finishing. One that is merely paused stays
        // tracked for finishAll.
        if(activity.isFinishing() && this.activities != null){
        	this.activities.remove(activity);
        }
	}
	public void recordEvent(Context context, String aid){
		MobclickAgent.onEvent(context, aid);
	}
}
