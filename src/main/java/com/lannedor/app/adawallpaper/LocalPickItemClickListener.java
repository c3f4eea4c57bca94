/*
 * Handles taps in the local wallpaper grid. The first cell opens the system image picker with
 * request code 9, whose result comes back to MainActivity; any other cell applies that entry's
 * file path as wallpaper with source "local".
 */
package com.lannedor.app.adawallpaper;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

class LocalPickItemClickListener implements AdapterView.OnItemClickListener {
	final MainActivity	activity;

	LocalPickItemClickListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onItemClick( AdapterView<?> adapterView, View view, int position, long id ) {
		if( position == 0 ) {
			Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			activity.startActivityForResult(intent, 9);
		} else {
			// The position indexes activity.localWallpapers directly, so that list must be in the
			// same order as the grid shows.
			activity.setWallpaper("local", -1, activity.localWallpapers.get(position).get("img_local_url").toString());
		}
	}
}
