/*
 * Lazily creates one shared instance that builds the ad views: it records a string ad-type code,
 * then creates a BannerAdView and attaches it to the caller's layout, or creates an
 * InterstitalAdView. It keeps the latest view of each kind in a field. Each view starts its own
 * request when constructed, so this class only picks the type and wires the banner into the view
 * tree.
 */
package com.selrivan.adsdk.ac;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.selrivan.adsdk.adview.BannerAdView;
import com.selrivan.adsdk.adview.InterstitalAdView;

import java.util.HashMap;

public class AdSdk {

	/**
	 * Created on the first getInstance call and reused for the rest of the process.
	 */
	private static AdSdk adSdk;
	private String adType;
	private HashMap<String,Object> viewHightWith=new HashMap<String,Object>();
	private BannerAdView bannerAdView;
	private InterstitalAdView interstitalAdView;
	
	
	
	private AdSdk(){
		
	}
	
	
	
	public void setViewHightWith(HashMap<String, Object> viewHightWith) {
		this.viewHightWith = viewHightWith;
	}



	public String getAdType() {
		return adType;
	}

	public void setAdType(String adType) {
		this.adType=adType;
	}
 
	public static AdSdk getInstance(){
		if(adSdk == null){
			adSdk=new AdSdk();
		}
		return adSdk;
	}
	
	/**
	 * 展示 Banner 广告
	 * @param rl 当前Activity布局
	 * @param ctx 当前Activity
	 * @return Banner 广告实例
	 */
	public BannerAdView showBannerAd(RelativeLayout rl, Context ctx){

		// Each call builds a fresh banner and overwrites the stored reference. The banner is
		// appended to rl with default layout parameters, so its placement follows rl's own rules.
		this.setAdType("100");
		bannerAdView=new BannerAdView(ctx);
		rl.addView(bannerAdView);
		return bannerAdView;
	}
	/**
	 * 展示插屏广告
	 * @param ctx 当前Activity
	 * @return 插屏广告实例
	 */
	public InterstitalAdView showInterAd(Context ctx){
		this.setAdType("102");
		interstitalAdView=new InterstitalAdView(ctx);
		return interstitalAdView;
	}
	
	/**
	 * 数据缓存插屏广告
	 * @param ctx 当前Activity
	 * @return 插屏广告实例
	 */
	public InterstitalAdView showInterInfo(Context ctx){
		// Same steps as showInterAd: a new interstitial replaces the stored one and starts its own
		// request.
		this.setAdType("102");
		interstitalAdView=new InterstitalAdView(ctx);
		return interstitalAdView;
	}
	
	
	
	
	public void activityDestroy(Activity act){
		View v = act.getWindow().getDecorView();
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			for (int i = 0; i < vg.getChildCount(); i++) {
				vg.getChildAt(i);
			}
		}
	}
	

}
