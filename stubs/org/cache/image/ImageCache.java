/*
 * Replacement for org.cache.image.ImageCache, an outside library no registry serves.
 * A disk cache of bitmaps in the app's cache folder: one file per key (named by the
 * MD5 of the key) holding the expiry time, then the bitmap as PNG.
 */
package org.cache.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ImageCache {
	private static ImageCache instance;

	private final File dir;

	private ImageCache(File dir) {
		this.dir = dir;
	}

	public static synchronized ImageCache get(Context context) {
		if (instance == null) {
			instance = new ImageCache(new File(context.getCacheDir(), "image_cache"));
		}
		return instance;
	}

	/** The bitmap kept for key, or null when there is none or it has expired. */
	public synchronized Bitmap getBitmap(String key) {
		File file = fileFor(key);
		if (!file.exists()) {
			return null;
		}
		DataInputStream in = null;
		try {
			in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
			if (in.readLong() > System.currentTimeMillis()) {
				return BitmapFactory.decodeStream(in);
			}
		} catch (IOException e) {
			return null;
		} finally {
			close(in);
		}
		file.delete();
		return null;
	}

	/** Keeps bitmap under key for saveTimeSeconds. */
	public synchronized void put(String key, Bitmap bitmap, int saveTimeSeconds) {
		dir.mkdirs();
		DataOutputStream out = null;
		try {
			out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(fileFor(key))));
			out.writeLong(System.currentTimeMillis() + saveTimeSeconds * 1000L);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	private static void close(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}

	private File fileFor(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			return new File(dir, String.format("%032x", new BigInteger(1, digest)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
