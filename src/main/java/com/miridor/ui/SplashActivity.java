/*
 * Shows a splash image for a fixed time while a progress bar fills. CountdownRunnable shares
 * remainingMs and progressBar with this activity and finishes it when time is up. A failed image
 * load ends it early, and a tap follows redirect_url only when that extra is present.
 */
package com.miridor.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lannedor.app.res.R;
import com.miridor.promo.SdkManager;
import com.miridor.core.ImageLoader;

public class SplashActivity extends Activity {
	
	static final int DURATION_MS = 5000;
	static final int STEP_MS = 10;
	
	ImageView imageView;
	ProgressBar progressBar;

	/**
	 * Counts down from DURATION_MS in STEP_MS steps, so the bar, whose max is DURATION_MS, fills
	 * in 500 steps.
	 */
	int remainingMs = DURATION_MS;
	
	private void startCountdown() {
		new Thread(new CountdownRunnable(this)).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.miridor_activity_splash);

		String url = getIntent().getStringExtra("image_url");
		ImageLoader imageLoader = new ImageLoader();
		imageView = (ImageView) findViewById(R.id.miridor_splash_image);
		imageLoader.load(this, url, ImageLoader.CACHE_NONE,
				new SplashImageCallback(this));

		if (getIntent().hasExtra("redirect_url")) {
			String redirectUrl = getIntent().getStringExtra("redirect_url");
			imageView.setOnClickListener(new SplashClickListener(this, redirectUrl));
		}

		progressBar = (ProgressBar) findViewById(R.id.miridor_splash_progress);
		progressBar.setBackgroundColor(0xFFEFEFEF);
		progressBar.setMax(DURATION_MS);
		
		// Started last so progressBar is assigned before the thread reads it.
		startCountdown();
	}

	@Override
	public void onResume() {
		super.onResume();
		SdkManager.getInstance().trackActivity(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		SdkManager.getInstance().trackPause(this);
	}
}
