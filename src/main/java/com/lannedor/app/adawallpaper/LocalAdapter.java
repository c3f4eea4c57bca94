/*
 * Supplies grid cells for the user's own wallpapers. Position 0 is always an "add" cell with the
 * add cover and a visible label; every other position shows a thumbnail of the file named by its
 * "img_local_url" entry. Thumbnails are decoded with down-sampling, stretched to the cell's image
 * size and kept in an ImageCache keyed by file path, so scrolling back reads from the cache and
 * not the file. The image size is derived once from MainActivity's shared item size.
 */
package com.lannedor.app.adawallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miridor.core.Md5Utils;
import org.cache.image.ImageCache;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class LocalAdapter extends BaseAdapter {
	public class LocalViewHolder {
		ImageView image;
		ImageView cover;
		TextView addText;
	}

	private Context					context;
	/**
	 * Each map's "img_local_url" entry holds a file path; the map at index 0 is never read for an
	 * image.
	 */
	private ArrayList<HashMap<String, Object>>	data;
	private LayoutInflater			inflater;
	/**
	 * Target thumbnail size in pixels, zero until the first getView call sets it.
	 */
	private int						itemHeight;
	private int						itemWidth;
	private String cacheDir;
	private ImageCache imageCache;

	public LocalAdapter(ArrayList<HashMap<String, Object>> data, Context context) {
		this.itemWidth = 0;
		this.itemHeight = 0;
		this.cacheDir = null;
		this.inflater = null;
		this.imageCache = null;
		this.data = data;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public int getCount() {
		return this.data.size();
	}

	public Object getItem( int position ) {
		return null;
	}

	public long getItemId( int position ) {
		return position;
	}

	public View getView( int position, View convertView, ViewGroup viewGroup ) {
		LocalViewHolder viewHolder;
		if( convertView == null ) {
			viewHolder = new LocalViewHolder();
			convertView = this.inflater.inflate(R.layout.local_item, null);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.local_item_img);
			viewHolder.cover = (ImageView) convertView.findViewById(R.id.local_item_cover);
			viewHolder.addText = (TextView) convertView.findViewById(R.id.local_item_add_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (LocalViewHolder) convertView.getTag();
		}

		if( (this.itemWidth == 0) || (this.itemHeight == 0) ) {
			// Scales the shared cell size down to the image area inside it, e.g. a 510 by 344 cell
			// gives 510*495/510 = 495 by 344*330/344 = 330.
			this.itemWidth = (int) (MainActivity.itemWidth * 495.0F / 510.0F);
			this.itemHeight = (int) (MainActivity.itemHeight * 330.0F / 344.0F);
		}

		if( MainActivity.itemLayoutParams != null ) {
			convertView.setLayoutParams(MainActivity.itemLayoutParams);
		}

		// Clears any bitmap left on a recycled view, so a cell whose file is missing shows no
		// stale image.
		viewHolder.image.setImageDrawable(null);
		if( position == 0 ) {
			viewHolder.cover.setImageResource(R.drawable.local_item_add);
			viewHolder.addText.setVisibility(View.VISIBLE);
		} else {
			viewHolder.cover.setImageResource(R.drawable.local_item_back);
			viewHolder.addText.setVisibility(View.GONE);
			Object obj = this.data.get(position).get("img_local_url");
			// When the file has been removed, the cell stays in the grid but its image is left
			// empty.
			if( obj != null && (new File(obj.toString())).exists() ) {
				viewHolder.image.setImageBitmap(loadCachedBitmap(obj.toString()));
			}
		}

		return convertView;
	}

	/**
	 * Takes the larger of the two scale factors so the scaled image covers the target, then cuts a
	 * centred crop. For a 200 by 100 source and a 100 by 100 target, scaleX is 0.5 and scaleY is
	 * 1, so scale is 1. offsetX is then 100 and the crop starts at x 50, 100 wide and 100 high.
	 */
	private Bitmap cropToFill(Bitmap source, int targetWidth, int targetHeight) {
		int width = source.getWidth();
		int height = source.getHeight();
		float scaleX = (float) targetWidth / width;
		float scaleY = (float) targetHeight / height;
		float scale = scaleX > scaleY ? scaleX : scaleY;
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		float offsetX = width * (scale - scaleX);
		float offsetY = (scale - scaleY) * height;
		return Bitmap.createBitmap(source, (int) (offsetX / 2.0F), (int) (offsetY / 2.0F), (int) (width - offsetX),
				(int) (height - offsetY), matrix, true);
	}

	/**
	 * Returns the cached thumbnail for a path; otherwise it decodes the file at a reduced sample
	 * size, scales it to itemWidth by itemHeight, caches the result and returns it. Returns null
	 * when the file can't be decoded. Both item sizes must be nonzero, which getView ensures
	 * before calling.
	 */
	private Bitmap loadCachedBitmap(String url) {
		if( this.cacheDir == null ) {
			this.cacheDir = this.context.getFilesDir().getAbsolutePath() + "/wallpaper_cache/";
		}
		String fileName = cacheDir + Md5Utils.md5(url) + "a.png";
		( new File(fileName) ).exists();
		if( imageCache == null ) {
			imageCache = ImageCache.get(context);
		}
		Bitmap cached = imageCache.getBitmap(url);
		if( cached == null ) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, this call only fills outWidth and outHeight and
			// allocates no pixels.
			BitmapFactory.decodeFile(url, options);
			// w+1 > h holds exactly when h <= w for integer ratios, so this picks the larger
			// ratio. A 1000 by 2000 file for a 495 by 330 target gives ratios 2 and 6, so the
			// sample size is 6.
			options.inSampleSize = ( (options.outWidth / itemWidth + 1) > (options.outHeight / itemHeight) ? (options.outWidth / itemWidth)
					: (options.outHeight / itemHeight) );
			options.inJustDecodeBounds = false;
			Bitmap bmp = BitmapFactory.decodeFile(url, options);
			if( bmp == null ) {
				return null;
			}
			cached = scaleBitmap(bmp, itemWidth, itemHeight);
			// createBitmap can hand back its source unchanged. Recycling happens only when a
			// distinct bitmap came back, because recycling the returned one would break the cached
			// entry.
			if( cached != bmp ) {
				bmp.recycle();
			}
			// Stored under the file path, the same key looked up above.
			imageCache.put(url, cached, 259200);
		}
		return cached;
	}

	/**
	 * Stretches the whole source to exactly the target size with separate x and y factors, so the
	 * aspect ratio is not kept.
	 */
	private Bitmap scaleBitmap(Bitmap source, int targetWidth, int targetHeight) {
		int width = source.getWidth();
		int height = source.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale( (float) targetWidth / width, (float) targetHeight / height);
		return Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
	}

	/**
	 * Encodes the bitmap as JPEG at quality 100 into memory and then writes the bytes to path. A
	 * path that can't be opened, or a failed write, is only printed, which leaves no file or a
	 * partial one.
	 */
	private void saveBitmap(Bitmap bitmap, String path) {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteStream);
		byte[] bytes = byteStream.toByteArray();
		FileOutputStream fileStream = null;
		try {
			fileStream = new FileOutputStream(path);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		if( fileStream != null ) {
			BufferedOutputStream stream = new BufferedOutputStream(fileStream);
			try {
				stream.write(bytes);
			} catch (IOException e) {
				e.printStackTrace();
			}

			if( stream != null ) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
