/*
 * Dialog click handler whose onClick does nothing; it keeps the activity it was built with but
 * never reads it.
 */
package com.lannedor.app.adawallpaper;

import android.content.DialogInterface;

class EmptyDialogClickListener implements DialogInterface.OnClickListener {
	final MainActivity	activity;

	EmptyDialogClickListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onClick( DialogInterface dialog, int which ) {
	}
}
