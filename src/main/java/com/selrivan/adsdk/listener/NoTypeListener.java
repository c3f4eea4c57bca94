/*
 * The two request callbacks, success and failure, that BanAndFrontListener builds on.
 */
package com.selrivan.adsdk.listener;

/**
 * 广告请求监听器
 */
public interface NoTypeListener {
	void onRequestAd();

	void onRequestAdFailed();
}
