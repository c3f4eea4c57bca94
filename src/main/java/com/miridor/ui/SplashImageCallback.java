/*
 * Shows the loaded splash image, or finishes the splash at once when the image fails to load.
 */
package com.miridor.ui;

import android.graphics.drawable.Drawable;

import com.miridor.core.ImageLoader;

class SplashImageCallback implements ImageLoader.ImageCallback {
	final SplashActivity splash;
	
	SplashImageCallback(SplashActivity splash) {
		this.splash = splash;
	}

	@Override
	public void onLoaded(Drawable d) {
		splash.imageView.setImageDrawable(d);
	}

	@Override
	public void onLoadFailed() {
		splash.finish();
	}

}
