/*
 * Listener for banner and in-feed ads that adds impression success, impression failure and click
 * callbacks to the request callbacks it inherits.
 */
package com.selrivan.adsdk.listener;

/**
 * Banner 与信息流广告监听器
 */
public interface BanAndFrontListener extends NoTypeListener {
	void onImpressionAd();

	void onImpressionFailed();

	void onClickAd();
}
