/*
 * Listener for the full interstitial lifecycle: request, ready, impression, click and dismissal.
 * It does not extend NoTypeListener but declares its two request methods itself.
 */
package com.selrivan.adsdk.listener;

/**
 * 插屏广告监听器
 */
public interface InterstitalListener {
	void onRequestAd();

	void onRequestAdFailed();

	void onAdReady();

	void onImpressionAd();

	void onImpressionFailed();

	void onClickAd();

	void onDismissed();
}
