/*
 * Handles a click on an interstitial. It dispatches "onClickAd", dismisses the ad dialog, then
 * sends the click-tracking requests and opens the landing page through
 * AdOnclickListener.openLandingPage.
 */
package com.selrivan.adsdk.listener;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.selrivan.adsdk.Bean.Ad;
import com.selrivan.adsdk.dispatch.InterstitalDispatcher;

/**
 * 插屏广告点击：分发点击事件，关闭广告框，发送点击监测，打开落地页
 */
public class IntAdOnclickListener implements View.OnClickListener {
	Ad ad;
	Context ctx;
	InterstitalDispatcher adListener;
	Dialog dialog;

	/**
	 * Every argument is used in onClick without a null check.
	 */
	public IntAdOnclickListener(Ad ad, Context ctx, InterstitalDispatcher adListener, Dialog dialog) {
		this.ad = ad;
		this.ctx = ctx;
		this.adListener = adListener;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		adListener.dispatchEvent("onClickAd");
		dialog.dismiss();
		// Runs after the dismiss, so the landing page opens once the dialog has been asked to
		// close.
		AdOnclickListener.openLandingPage(ad, ctx);
	}
}
