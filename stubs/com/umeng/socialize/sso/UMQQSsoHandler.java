/*
 * Stand-in for Umeng's share SDK handler, com.umeng.socialize.sso.UMQQSsoHandler
 * (not served by any registry).
 */
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {
	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
	}
}
