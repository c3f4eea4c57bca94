/*
 * Stand-in for Umeng's analytics and online-config SDK, com.umeng.analytics.MobclickAgent
 * (the version this code calls is not served by any registry). No network: events are
 * only logged, and there is no online config, so every parameter is unset.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void updateOnlineConfig(Context context) {
		// no online config server to fetch from
	}

	/** Umeng answers "" for a parameter it has not got; the caller's defaults apply. */
	public static String getConfigParams(Context context, String key) {
		return "";
	}

	public static void onEvent(Context context, String eventId) {
		Log.i(TAG, "event " + eventId);
	}

	public static void onResume(Context context) {
		Log.i(TAG, "resume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "pause " + context.getClass().getName());
	}
}
