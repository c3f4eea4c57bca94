/*
 * Stand-in for Umeng's per-platform share content, com.umeng.socialize.media.BaseShareContent
 * (not served by any registry). The host's share sends the service's text; of the
 * platform content it keeps the title and the target URL.
 */
package com.umeng.socialize.media;

public abstract class BaseShareContent extends BaseMediaObject {
	public void setShareContent(String content) {
	}

	public void setTargetUrl(String targetUrl) {
		this.link = targetUrl;
	}

	public void setShareImage(UMImage image) {
	}
}
