/*
 * Handles the negative button of the rating dialog. It logs "evaluate_cancle" and leaves the
 * "evaluate" flag unset, so the prompt can return on a later day.
 */
package com.miridor.promo;

import android.app.Activity;
import android.content.DialogInterface;

class EvaluateCancelListener implements DialogInterface.OnClickListener{
	
	private final Activity activity;
	EvaluateCancelListener(Activity launcher){
		this.activity = launcher;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		SdkManager.getInstance().recordEvent(activity, "evaluate_cancle");
	}
	

}
