/*
 * Turns a tap on a built-in wallpaper cell into MainActivity.setWallpaper with source "goods", the
 * tapped position and an empty path.
 */
package com.lannedor.app.adawallpaper;

import android.view.View;
import android.widget.AdapterView;

class GoodsItemClickListener implements AdapterView.OnItemClickListener {
	final MainActivity	activity;

	GoodsItemClickListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onItemClick( AdapterView<?> adapterView, View view, int position, long id ) {
		activity.setWallpaper("goods", position, "");
	}
}
