/*
 * Cancel-button handler of the message dialog: finishes AdDialogActivity without starting a
 * download.
 */
package com.miridor.ui;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
	final AdDialogActivity activity;
	
	CancelClickListener(AdDialogActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
