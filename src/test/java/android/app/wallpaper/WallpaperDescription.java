package android.app.wallpaper;

/**
 * Host fix for the tests: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class in its
 * method signatures, and android-all 35 does not hold it, so WallpaperManager cannot load without it
 * (robolectric/robolectric#11520). Nothing calls it.
 */
public final class WallpaperDescription {
}
