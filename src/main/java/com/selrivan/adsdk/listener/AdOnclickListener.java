/*
 * Handles a click on an ad view. It first reports "onClickAd" through AdUtils when one was given.
 * It then sends a GET to each URL in the ad's cm list and opens WebViewActivity with the landing
 * URL in the "LandUrl" extra. IntAdOnclickListener also uses openLandingPage.
 */
package com.selrivan.adsdk.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.selrivan.adsdk.Bean.Ad;
import com.selrivan.adsdk.adview.WebViewActivity;
import com.selrivan.adsdk.dispatch.NoTypeDispatcher;
import com.selrivan.adsdk.net.HttpUtil;
import com.selrivan.adsdk.utils.AdUtils;

import java.util.ArrayList;

/**
 * 广告点击：分发点击事件，发送点击监测，打开落地页
 */
public class AdOnclickListener implements View.OnClickListener {
	Ad ad;
	Context ctx;
	/**
	 * Stays null when the NoTypeDispatcher constructor is used, so those clicks skip event
	 * dispatch.
	 */
	AdUtils adListener;

	// NoTypeDispatcher 只分发请求事件，点击事件不经过它
	public AdOnclickListener(Ad ad, Context ctx, NoTypeDispatcher dispatcher) {
		// The dispatcher argument is not stored.
		this.ad = ad;
		this.ctx = ctx;
	}

	public AdOnclickListener(Ad ad, Context ctx, AdUtils adListener) {
		this.ad = ad;
		this.ctx = ctx;
		this.adListener = adListener;
	}

	@Override
	public void onClick(View v) {
		if (adListener != null) {
			adListener.dispatchEvent("onClickAd");
		}
		openLandingPage(ad, ctx);
	}

	// 发送点击监测并打开落地页
	static void openLandingPage(Ad ad, Context ctx) {
		ArrayList<String> cm = ad.getCm();
		// When cm is null no tracking is sent, but the landing page still opens.
		if (cm != null) {
			for (int i = 0; i < cm.size(); i++) {
				// Sends one request per URL, in list order.
				HttpUtil.doGetSubThread(cm.get(i));
			}
		}
		Intent intent = new Intent(ctx, WebViewActivity.class);
		// The URL is passed as is, even when it is null.
		intent.putExtra("LandUrl", ad.getLandingPageUrl());
		ctx.startActivity(intent);
	}
}
