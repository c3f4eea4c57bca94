package com.lannedor.app.adawallpaper;

import android.content.DialogInterface;

class EmptyDialogClickListener implements DialogInterface.OnClickListener {
	final MainActivity	activity;

	EmptyDialogClickListener(MainActivity paramMainActivity) {
		this.activity = paramMainActivity;
	}

	public void onClick( DialogInterface paramDialogInterface, int paramInt ) {
	}
}
