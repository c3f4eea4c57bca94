/*
 * Runnable posted by GoodsAdapter that, once the cell view has been laid out, copies the view's
 * width and height into the adapter's item size fields.
 */
package com.lannedor.app.adawallpaper;

import android.view.View;

class GoodsSizeUpdater implements Runnable {
	final GoodsAdapter adapter;
	private final View view;

	GoodsSizeUpdater(GoodsAdapter adapter, View view) {
		this.adapter = adapter;
		this.view = view;
	}

	public void run() {
		// Each field is filled only while it is still zero, so the first measured value sticks. A
		// view that is not yet measured reports 0, which leaves the field for a later run.
		if (adapter.itemWidth == 0)
		{
			adapter.itemWidth = view.getWidth();
		}
		if (adapter.itemHeight == 0)
		{
			adapter.itemHeight = view.getHeight();
		}
		if (adapter.itemWidth != 0);
	}
}
