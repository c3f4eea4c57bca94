/*
 * Stand-in for Umeng's share SDK music, com.umeng.socialize.media.UMusic
 * (not served by any registry): the music URL is the link shared.
 */
package com.umeng.socialize.media;

public class UMusic extends BaseMediaObject {
	public UMusic(String url) {
		this.link = url;
	}

	public void setAuthor(String author) {
	}

	public void setThumb(String thumbUrl) {
	}
}
