/*
 * Stand-in for Umeng's share SDK video, com.umeng.socialize.media.UMVideo
 * (not served by any registry): the video URL is the link shared.
 */
package com.umeng.socialize.media;

public class UMVideo extends BaseMediaObject {
	public UMVideo(String url) {
		this.link = url;
	}

	public void setThumb(String thumbUrl) {
	}
}
