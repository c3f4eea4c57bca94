/*
 * A mutable holder for one ad. It carries request values (placement id, type, debug flag) and the
 * parsed response: creative and landing URLs, two URL lists, banner size, titles and the raw
 * server reply. AdOnclickListener reads the landing URL and sends a GET to each entry of the cm
 * list. Unset strings and lists stay null, and unset ints stay 0.
 */
package com.selrivan.adsdk.Bean;

import java.util.ArrayList;

/**
 * 一条广告：请求参数与解析后的广告内容
 */
public class Ad {
	private String dspAdPlacementID;// 广告位id
	private int dspAdType;// 广告类型
	private int isDeubg;// 测试模式标志
	private String strFromAdx;// 广告服务器原始返回
	private String imgShowUrl;// 素材地址
	private String landingPageUrl;// 落地页
	private int landingShowType;
	private ArrayList<String> pm;// 展示监测地址
	private ArrayList<String> cm;// 点击监测地址
	private int bannerWith;
	private int bannerHight;
	private String mainTitle;
	private String subTitle;
	private String sessionId;

	public String getDspAdPlacementID() {
		return dspAdPlacementID;
	}

	public void setDspAdPlacementID(String dspAdPlacementID) {
		this.dspAdPlacementID = dspAdPlacementID;
	}

	public int getDspAdType() {
		return dspAdType;
	}

	public void setDspAdType(int dspAdType) {
		this.dspAdType = dspAdType;
	}

	/**
	 * Writes the same field as setDspAdPlacementID, so the two setters are interchangeable and the
	 * last call wins.
	 */
	public void setAdSlotId(String adSlotId) {
		this.dspAdPlacementID = adSlotId;
	}

	public void setIsDeubg(int isDeubg) {
		this.isDeubg = isDeubg;
	}

	public void setStrFromAdx(String strFromAdx) {
		this.strFromAdx = strFromAdx;
	}

	public String getImgShowUrl() {
		return imgShowUrl;
	}

	public void setImgShowUrl(String imgShowUrl) {
		this.imgShowUrl = imgShowUrl;
	}

	public String getLandingPageUrl() {
		return landingPageUrl;
	}

	public void setLandingPageUrl(String landingPageUrl) {
		this.landingPageUrl = landingPageUrl;
	}

	public void setLandingShowType(int landingShowType) {
		this.landingShowType = landingShowType;
	}

	/**
	 * Returns the stored list itself, so changes made through it also change this ad.
	 */
	public ArrayList<String> getPm() {
		return pm;
	}

	public void setPm(ArrayList<String> pm) {
		this.pm = pm;
	}

	/**
	 * Returns the stored list itself, which may be null; openLandingPage sends one GET for each
	 * entry.
	 */
	public ArrayList<String> getCm() {
		return cm;
	}

	public void setCm(ArrayList<String> cm) {
		this.cm = cm;
	}

	/**
	 * Read-only view of the width set through setBannerWith.
	 */
	public int getBannerWith() {
		return bannerWith;
	}

	public void setBannerWith(int bannerWith) {
		this.bannerWith = bannerWith;
	}

	public void setBannerHight(int bannerHight) {
		this.bannerHight = bannerHight;
	}

	public String getMainTitle() {
		return mainTitle;
	}

	public void setMainTitle(String mainTitle) {
		this.mainTitle = mainTitle;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getSessionId() {
		return sessionId;
	}
}
