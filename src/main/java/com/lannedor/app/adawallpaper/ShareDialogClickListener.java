/*
 * Dialog click handler that marks the app as shared, both in MainActivity's shareAppEnabled flag
 * and as "share_app" in the "user_data" preferences. It then shares the activity's text and link,
 * with the launcher icon, straight to the WEIXIN_CIRCLE platform through ShareManager. Any button
 * that uses this listener does the same, since which is never checked.
 */
package com.lannedor.app.adawallpaper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.miridor.share.ShareManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

class ShareDialogClickListener implements DialogInterface.OnClickListener {
	final MainActivity	activity;

	ShareDialogClickListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onClick( DialogInterface dialog, int which ) {
		activity.shareAppEnabled = false;
		SharedPreferences sharedPreferences = activity.getSharedPreferences("user_data", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("share_app", true);
		// The flag is committed before sharing starts, so it stays set whether or not the share
		// completes.
		editor.commit();
		ShareManager.getInstance(activity).shareToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE,
				activity, activity.shareText, activity.shareText,
				activity.shareUrl, new UMImage(activity, R.drawable.ic_launcher));
	}
}
