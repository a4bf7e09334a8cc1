package android.app.wallpaper;

/**
 * Stand-in for a class of Android 16 that Robolectric 4.18.1's WallpaperManager shadow names in its
 * fields and methods; the SDK 35 runtime lacks it, so WallpaperManager could not load without it.
 * GDE never uses it.
 */
public final class WallpaperDescription {
}
