/*
 * Sends a show_msg request carrying the app id through RequestManager2 and, on success, opens
 * AdDialogActivity with the reply as the "action_data" string extra. Errors and empty replies are
 * ignored, so no dialog appears.
 */
package com.miridor.um.msg;

import android.app.Activity;
import android.content.Intent;

import com.lannedor.app.res.R;
import com.miridor.core.RequestManager2;
import com.miridor.ui.AdDialogActivity;

import org.json.JSONObject;

public class MessageManager {

	/**
	 * asks the promo server for the app's message and shows it in AdDialogActivity.
	 */
	public static void startMessages(final Activity activity) {
		RequestManager2 req = new RequestManager2("show_msg");
		req.appendQuery("app_id", activity.getString(R.string.app_id));
		req.start(new RequestManager2.ResponseCallback() {
			@Override
			public void onSuccess(Object data) {
				// A JSON null reply means no message, so no dialog is opened.
				if (data == JSONObject.NULL) return;
				Intent i = new Intent(activity, AdDialogActivity.class);
				i.putExtra("action_data", data.toString());
				activity.startActivity(i);
			}

			@Override
			public void onError(int what, String errorType, String errorMessage) {
			}

			@Override
			public void onNoData() {
			}
		});
	}
}
