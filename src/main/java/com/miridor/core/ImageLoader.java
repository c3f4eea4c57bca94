/*
 * Loads one image per ImageLoader instance as a Drawable, looking first in a process-wide map of
 * soft references, then in a PNG file in a shared image folder on external storage, and only then
 * fetching it over HTTP in an AsyncTask. The cache key is the MD5 of the URL joined with the
 * requested width and height, so one URL at different sizes is cached separately. The download
 * task reads the context, key, policy, callback and cache file that the latest load stored on the
 * instance, decodes at a sample size taken from setSize, stores the result by policy and reports
 * through ImageCallback. ensureImageDir sets the folder that load, getCachePath and deleteCache
 * resolve files against.
 */
package com.miridor.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 图片加载控制类,不提供批量异步操作
 */
public class ImageLoader {

	private static final String TAG = "ImageLoader";
	private static final String IMAGE_DIR = "/AppBox/images";

	/**
	 * The policies are ordered and compared with >=, so CACHE_DISK also caches in memory and
	 * CACHE_NONE caches nowhere.
	 */
	public static final int CACHE_NONE = 0;
	public static final int CACHE_MEMORY = 1;
	public static final int CACHE_DISK = 2;

	/** 缓存图片目录 */
	private static File imageDir = null;
	/**
	 * Makes ensureImageDir create and assign the folder only once per process.
	 */
	private static boolean dirReady = false;

	/**
	 * Shared by all loaders and written from both the caller's thread and download threads, hence
	 * the synchronized map; soft references let the collector drop drawables under memory
	 * pressure.
	 */
	private static Map<String, SoftReference<Drawable>> memoryCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());

	/**
	 * Zero width or height means no scaling, as calculateSampleSize then returns 1.
	 */
	private int width = 0;
	private int height = 0;
	/**
	 * The one request in flight; a new load or cancel cancels it so a superseded image is not
	 * delivered.
	 */
	private ImageDownloadTask downloadTask;
	private Context context;
	private String cacheKey;
	private int cachePolicy = CACHE_NONE;
	private ImageCallback callback;
	private File cacheFile;

	/**
	 * 确保图片缓存目录存在<br />
	 * 外部存储根目录下的 /AppBox/images
	 */
	public static void ensureImageDir() {
		if (!dirReady) {
			imageDir = new File(Environment.getExternalStorageDirectory(),
					IMAGE_DIR);
			if (!imageDir.exists()) {
				imageDir.mkdirs();
			}
			dirReady = true;
		}
	}

	/**
	 * 计算缩放大小
	 * 
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	private static int calculateSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		if (reqWidth == 0 || reqHeight == 0) {
			// Without a requested size the image is decoded at full size.
			return 1;
		}
		final int height = options.outHeight;
		final int width = options.outWidth;

		// Takes the larger of the two rounded ratios; a 1000x800 image requested at 200x200 gives
		// max(5, 4) = 5.
		return Math.max(Math.round((float) width / (float) reqWidth),
				Math.round((float) height / (float) reqHeight));
	}

	
	/**
	 * 设置加载图片大小
	 * 
	 * @param w
	 * @param h
	 */
	public void setSize(int w, int h) {
		// Must be set before load, because both the cache key and the sample size use these
		// values.
		width = w;
		height = h;
	}

	/**
	 * 异步加载图片<br />
	 * 如果已经缓存在内存,则直接返回图片<br />
	 * 否则在其所属缓存目录查找是否有改图片，有则直接读取<br />
	 * 否则从网络下载,并按缓存策略将下载好的图片缓存到内存或磁盘<br />
	 * 
	 * @param context
	 * @param url
	 *            图片地址
	 * @param policy
	 *            缓存策略,CACHE_NONE不缓存,CACHE_MEMORY缓存在内存,CACHE_DISK:缓存在磁盘
	 * @param callback
	 *            回调对象
	 */
	public synchronized void load(Context context, String url, int policy,
			ImageCallback callback) {
		if (downloadTask != null) {
			downloadTask.cancel(true);
		}
		this.context = context;
		cacheKey = Md5Utils.md5(url + String.valueOf(width)
				+ String.valueOf(height));
		cachePolicy = policy;
		this.callback = callback;

		SoftReference<Drawable> softReference = memoryCache.get(cacheKey);
		Drawable drawable = null;
		if (softReference != null) {
			drawable = softReference.get();
		}

		// A memory hit calls back at once, on the caller's thread.
		if (drawable != null) {
			this.callback.onLoaded(drawable);
		} else {
			cacheFile = new File(imageDir, cacheKey + ".png");
			// A disk hit is decoded on the caller's thread; a read error or undecodable file
			// leaves drawable null and reports failure, while success is also put in memory when
			// the policy allows.
			if (cacheFile.exists()) {
				try {
					FileInputStream fis = new FileInputStream(cacheFile);
					drawable = Drawable.createFromStream(fis, null);
					fis.close();
				} catch (IOException e) {
				}
				if (drawable != null) {
					if (cachePolicy >= CACHE_MEMORY) {
						memoryCache.put(cacheKey, new SoftReference<Drawable>(
								drawable));
					}

					this.callback.onLoaded(drawable);
				} else {
					this.callback.onLoadFailed();
				}
			} else {
				// A fresh task each time, since an AsyncTask runs only once.
				downloadTask = new ImageDownloadTask();
				downloadTask.execute(url);
			}
		}
	}

	/**
	 * 取消图片异步加载
	 */
	public void cancel() {
		if (downloadTask != null) {
			downloadTask.cancel(true);
		}
	}

	/**
	 * 返回url的图片在本地的缓存路径
	 * 
	 * @param url
	 * @return
	 */
	public String getCachePath(String url) {
		// Computes the same key as load for the current width and height and stores it in the
		// cacheKey field, as load does.
		cacheKey = Md5Utils.md5(url + String.valueOf(width)
				+ String.valueOf(height));
		return (new File(imageDir, cacheKey + ".png")).getAbsolutePath();
	}

	/**
	 * 删除图片缓存文件
	 * 
	 * @param url
	 */
	public void deleteCache(String url) {
		// Uses a local key so the cacheKey field is untouched; only the disk file is removed, not
		// the memory entry.
		String key = Md5Utils.md5(url + String.valueOf(width)
				+ String.valueOf(height));
		File cache = new File(imageDir, key + ".png");
		if (cache.exists()) {
			cache.delete();
		}
	}

	/**
	 * An inner class, so it reads the loader's fields when it runs rather than copies taken at
	 * start.
	 */
	public class ImageDownloadTask extends AsyncTask<String, Void, Drawable> {

		@Override
		protected Drawable doInBackground(String... params) {
			return downloadBitmap(params);
		}

		@Override
		protected void onPostExecute(Drawable result) {
			deliverDrawable(result);
		}

		/**
		 * Returns null for an invalid URL, an empty or undecodable body, cancellation, or any
		 * logged IO or runtime exception; otherwise caches by policy and returns the drawable.
		 */
		protected Drawable downloadBitmap(String... params) {
			Drawable bitmapDrawable = null;
			Bitmap bitmap = null;
			try {
				String url = params[0];
				Log.d(TAG, "Load from remote server: " + url);
				HttpGet httpGet = null;
				try {
					// HttpGet rejects a malformed URL with IllegalArgumentException, which ends
					// the load with null.
					httpGet = new HttpGet(url);
				} catch (IllegalArgumentException e) {
				}

				if (httpGet == null) {
					return bitmapDrawable;
				}

				// 开始异步下载图片
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse response = httpClient.execute(httpGet);
				InputStream is = response.getEntity().getContent();

				if (is != null) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buf = new byte[128];
					int length = 0;
					// Buffers the whole body in memory in 128-byte reads, stopping early once the
					// task is cancelled.
					while ((length = is.read(buf)) != -1) {
						if (isCancelled()) {
							break;
						}
						baos.write(buf, 0, length);
					}
					httpClient.getConnectionManager().shutdown();

					if (!isCancelled()) {
						byte[] data = baos.toByteArray();
						
						// 缩放输出图片
						BitmapFactory.Options options = new BitmapFactory.Options();
						// Two-pass decode: the first pass reads only the dimensions so the sample
						// size can be chosen before pixels are allocated.
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeByteArray(data, 0, data.length, options);
						options.inSampleSize = calculateSampleSize(options, width, height);
						options.inJustDecodeBounds = false;
						bitmap = BitmapFactory.decodeByteArray(data, 0,
								data.length, options);
					} else {
						// 已取消:不回调失败,直接返回
						return bitmapDrawable;
					}
				}

				if (bitmap == null) {
					return bitmapDrawable;
				}

				bitmapDrawable = new BitmapDrawable(context.getResources(),
						bitmap);

				if (cachePolicy >= CACHE_MEMORY) { //缓存到内存
					memoryCache.put(cacheKey, new SoftReference<Drawable>(
							bitmapDrawable));
				}

				// Writes PNG into the cacheFile chosen by load; a write error is ignored and the
				// drawable is still returned.
				if (cachePolicy >= CACHE_DISK) {
					try { //缓存到磁盘
						FileOutputStream fos = new FileOutputStream(cacheFile);
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
						fos.close();
					} catch (Exception e) {
					}
				}
			} catch (MalformedURLException e) {
				Log.d(TAG, e.getMessage());
			} catch (IOException e) {
				Log.d(TAG, e.getMessage());
			} catch (RuntimeException e) {
				Log.d(TAG, e.getMessage());
			}

			return bitmapDrawable;
		}

		protected void deliverDrawable(Drawable drawable) {
			// A cancelled task calls back with neither result; a null drawable from a live task
			// reports failure.
			if (drawable != null && !isCancelled()) {
				callback.onLoaded(drawable);
			} else if (!isCancelled()) {
				callback.onLoadFailed();
			}
			super.onPostExecute(drawable);
		}
	}

	/**
	 * 回调接口
	 */
	public interface ImageCallback {
		public void onLoaded(Drawable drawable);

		public void onLoadFailed();
	}
}
