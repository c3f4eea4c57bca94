/*
 * Runnable that renders one frame of the image surface view when run.
 */
package com.lannedor.app.adawallpaper;

class SurfaceDrawRunnable implements Runnable {
    final ImageSurfaceView view;

    SurfaceDrawRunnable(ImageSurfaceView view) { this.view = view; }

    @Override
    public void run() { view.renderFrame(); }
}
