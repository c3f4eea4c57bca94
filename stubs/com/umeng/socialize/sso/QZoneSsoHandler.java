/*
 * Stand-in for Umeng's share SDK handler, com.umeng.socialize.sso.QZoneSsoHandler
 * (not served by any registry).
 */
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {
	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
	}
}
