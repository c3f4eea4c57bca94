/*
 * Stand-in for Umeng's share service, com.umeng.socialize.controller.UMSocialService
 * (not served by any registry). No network: the text and link set on the service go to
 * the host's own share (ACTION_SEND); the title of the media set last is the subject.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseMediaObject;

public class UMSocialService {
	private static final int ST_CODE_SUCCESSED = 200;
	private static final int ST_CODE_ERROR = 40002;

	private final SocializeConfig config = new SocializeConfig();
	private final SocializeEntity entity = new SocializeEntity();
	private String shareContent;
	private BaseMediaObject shareMedia;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareMedia(BaseMediaObject media) {
		shareMedia = media;
	}

	/** The share board is the host's chooser. */
	public void openShare(Activity activity, boolean forceLogin) {
		activity.startActivity(Intent.createChooser(sendIntent(), "分享到"));
	}

	public void postShare(Activity activity, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		int code = ST_CODE_SUCCESSED;
		try {
			activity.startActivity(sendIntent());
		} catch (ActivityNotFoundException e) {
			code = ST_CODE_ERROR;
		}
		listener.onComplete(platform, code, entity);
	}

	public void dismissShareBoard() {
		// the host's chooser closes itself
	}

	private Intent sendIntent() {
		String text = shareContent;
		String link = shareMedia == null ? null : shareMedia.getLink();
		if (link != null && (text == null || !text.contains(link))) {
			text = text == null ? link : text + " " + link;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		if (shareMedia != null && shareMedia.getTitle() != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, shareMedia.getTitle());
		}
		return intent;
	}
}
