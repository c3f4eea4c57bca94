/*
 * Stand-in for Umeng's feedback SDK, com.umeng.fb.FeedbackAgent (not served by any
 * registry). There is no feedback server: the user writes the feedback through the
 * host's own send-text apps, and there are no replies to sync.
 */
package com.umeng.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class FeedbackAgent {
	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void startFeedbackActivity() {
		String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, appName + " 意见反馈");
		Intent chooser = Intent.createChooser(send, "意见反馈");
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}

	public void sync() {
		// no feedback server, so no replies to fetch
	}
}
