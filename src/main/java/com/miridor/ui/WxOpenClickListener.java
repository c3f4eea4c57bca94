/*
 * Dialog button handler that launches the app through WebContainer.openWeChat.
 */
package com.miridor.ui;

import android.content.DialogInterface;

class WxOpenClickListener implements DialogInterface.OnClickListener {
	final WebContainer webContainer;
	
	WxOpenClickListener(WebContainer wc) {
		webContainer = wc;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		webContainer.openWeChat();
	}

}
