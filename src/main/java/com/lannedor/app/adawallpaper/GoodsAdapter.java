/*
 * Supplies grid cells for the built-in wallpapers, where each row is a map whose "img_source"
 * entry holds a drawable resource id. Views are recycled through a holder stored as the view's
 * tag. Every cell takes MainActivity's shared layout params when they are set. Until a cell size
 * is known, each getView posts a GoodsSizeUpdater that records the measured size.
 */
package com.lannedor.app.adawallpaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class GoodsAdapter extends BaseAdapter {
	/**
	 * getView fills only thumb; surface is never assigned here.
	 */
	public class GoodsViewHolder {
		ImageView			thumb;
		ImageSurfaceView	surface;
	}

	private Context					context;
	private ArrayList<HashMap<String, Object>>	data;
	private LayoutInflater			inflater;
	/**
	 * Written by GoodsSizeUpdater after layout; zero means the size has not been measured yet.
	 */
	int								itemHeight;
	int								itemWidth;

	public GoodsAdapter(ArrayList<HashMap<String, Object>> data, Context context) {
		this.itemWidth = 0;
		this.itemHeight = 0;
		this.inflater = null;
		this.data = data;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public int getCount() {
		return this.data.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup viewGroup) {
		GoodsViewHolder holder;
		if( convertView == null ) {
			holder = new GoodsViewHolder();
			convertView = this.inflater.inflate(R.layout.goods_item, null);
			holder.thumb = (ImageView) convertView.findViewById(R.id.goods_item_img);
			convertView.setTag(holder);
		} else {
			holder = (GoodsViewHolder) convertView.getTag();
		}

		// A view's size is only known after layout, so a Runnable is queued on the view. Every
		// getView call before it runs queues another one.
		if( (this.itemWidth == 0) || (this.itemHeight == 0) ) {
			convertView.post(new GoodsSizeUpdater(this, convertView));
		}

		if( MainActivity.itemLayoutParams != null ) {
			convertView.setLayoutParams(MainActivity.itemLayoutParams);
		}

		// The entry is parsed from its string form, so it may be an Integer or a numeric String;
		// anything else throws NumberFormatException.
		holder.thumb.setImageResource(Integer.parseInt(this.data.get(position).get("img_source").toString()));
		return convertView;
	}
}
