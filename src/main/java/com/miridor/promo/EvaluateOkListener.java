/*
 * Handles the positive button of the rating dialog. It opens the store page through
 * AdController.openMarket, which also sets the flag that ends future prompts, and then logs
 * "evaluate_ok".
 */
package com.miridor.promo;

import android.app.Activity;
import android.content.DialogInterface;

class EvaluateOkListener implements DialogInterface.OnClickListener{
	
	private final Activity activity;
	EvaluateOkListener(Activity launcher){
		this.activity = launcher;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		AdController.getInstance().openMarket(activity);
		SdkManager.getInstance().recordEvent(activity, "evaluate_ok");
	}

}
