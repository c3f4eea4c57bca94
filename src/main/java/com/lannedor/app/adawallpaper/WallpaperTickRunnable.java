/*
 * Runnable that asks the wallpaper engine to draw one frame when it is run.
 */
package com.lannedor.app.adawallpaper;

class WallpaperTickRunnable implements Runnable {
    final AdaWallpaper.WallpaperEngine host;

    WallpaperTickRunnable(AdaWallpaper.WallpaperEngine host) { this.host = host; }

    @Override
    public void run() { host.drawFrame(); }
}
