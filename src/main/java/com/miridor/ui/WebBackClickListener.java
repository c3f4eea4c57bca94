/*
 * On-screen back button: steps back through WebContainer.back while history exists, otherwise
 * finishes WebActivity.
 */
package com.miridor.ui;

import android.view.View;

class WebBackClickListener implements View.OnClickListener {
	final WebActivity activity;
	
	WebBackClickListener(WebActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		if (activity.webContainer.canGoBack()) {
			activity.webContainer.back();
		} else {
			activity.finish();
		}
	}

}
