/*
 * Stand-in for Umeng's share SDK media base, com.umeng.socialize.media.BaseMediaObject
 * (not served by any registry): the title and link the host's share sends.
 */
package com.umeng.socialize.media;

public abstract class BaseMediaObject {
	protected String title;
	protected String link;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
	}
}
