/*
 * Builds the long-press context menu for a wallpaper view with an "options" header and one
 * "delete" item whose group, id and order are all 0, so a selection handler can recognise it by
 * item id 0.
 */
package com.lannedor.app.adawallpaper;

import android.view.ContextMenu;
import android.view.View;

class WallpaperContextMenuListener implements View.OnCreateContextMenuListener {
	final MainActivity	activity;

	WallpaperContextMenuListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo ) {
		menu.setHeaderTitle("选项");
		menu.add(0, 0, 0, "删除");
	}
}
