/*
 * Dialog button handler that saves a true "attention_guide" flag in the private "user_data"
 * preferences and then calls back into the container.
 */
package com.miridor.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

class DontRemindClickListener implements DialogInterface.OnClickListener {
	final WebContainer webContainer;
	
	DontRemindClickListener(WebContainer wc) {
		webContainer = wc;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		SharedPreferences preferences = webContainer.getContext().getSharedPreferences("user_data", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("attention_guide", true);
		// commit() writes synchronously, so the flag is stored before the container call runs.
		editor.commit();
		webContainer.openWeChat();
	}

}
