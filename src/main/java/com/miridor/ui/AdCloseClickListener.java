/*
 * Close-button handler for the full-screen ad; it only finishes the owning AdDialogActivity.
 */
package com.miridor.ui;

import android.view.View;

class AdCloseClickListener implements View.OnClickListener {
	final AdDialogActivity activity;
	
	AdCloseClickListener(AdDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
