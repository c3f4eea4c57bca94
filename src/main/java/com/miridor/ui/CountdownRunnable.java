/*
 * Runs on a background thread started by SplashActivity, lowering its shared remainingMs and
 * advancing its progress bar, then finishing the splash when time runs out.
 */
package com.miridor.ui;

class CountdownRunnable implements Runnable {
	final SplashActivity splash;
	
	CountdownRunnable(SplashActivity splash) {
		this.splash = splash;
	}
	
	@Override
	public void run() {
		// Counts the 5000 ms splash time down in 10 ms steps
		while (splash.remainingMs > 0) {
			splash.remainingMs -= SplashActivity.STEP_MS;
			
			splash.progressBar.setProgress(SplashActivity.DURATION_MS - splash.remainingMs);
			try {
				Thread.sleep(SplashActivity.STEP_MS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		splash.finish();
	}

}
