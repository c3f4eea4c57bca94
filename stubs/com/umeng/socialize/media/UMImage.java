/*
 * Stand-in for Umeng's share SDK image, com.umeng.socialize.media.UMImage
 * (not served by any registry). The host's text share carries no image.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage extends BaseMediaObject {
	public UMImage(Context context, int resId) {
	}

	public UMImage(Context context, String imageUrl) {
	}
}
