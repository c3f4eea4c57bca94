package com.lannedor.app.adawallpaper;

/**
 * Build-time debug flag.
 */
public final class BuildFlags {

    /**
     * A compile-time constant; changing it requires rebuilding the app.
     */
    public static final boolean DEBUG = false;
}
