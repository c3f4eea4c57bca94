/*
 * Receives the ad SDK's interstitial callbacks and logs each one under an empty tag. When an ad is
 * shown it stamps the time on MainActivity, and when the ad is closed within two seconds of that
 * stamp it finishes the activity.
 */
package com.lannedor.app.adawallpaper;

import android.util.Log;

import com.selrivan.adsdk.listener.InterstitalListener;

class AdListener implements InterstitalListener {
	final MainActivity	activity;

	AdListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onRequestAdFailed() {
		Log.i("", "广告请求失败");
	}

	public void onRequestAd() {
		Log.i("", "广告请求成功");
	}

	public void onImpressionFailed() {
		Log.i("", "广告展示失败");
	}

	public void onImpressionAd() {
		Log.i("", "广告展示成功");
		activity.adShownTime = System.currentTimeMillis();
	}

	public void onDismissed() {
		Log.i("", "关闭广告");
		// adShownTime is set only in onImpressionAd, so the gap is measured from the last
		// impression: closing 1500 ms after showing finishes the activity, while 2500 ms leaves it
		// open.
		if( System.currentTimeMillis() - activity.adShownTime < 2000L ) {
			activity.finish();
		}
	}

	public void onClickAd() {
		Log.i("", "点击广告");
	}

	public void onAdReady() {
		Log.i("", "广告准备成功");
	}
}
