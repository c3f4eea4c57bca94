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
			splash.remainingMs -= 10;
			
			splash.progressBar.setProgress(5000 - splash.remainingMs);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		splash.finish();
	}

}
