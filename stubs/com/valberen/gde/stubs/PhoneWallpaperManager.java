package com.valberen.gde.stubs;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

/**
 * Stand-in for the phone's wallpaper service: Robolectric keeps the image a wallpaper is set to but
 * does not hand it back from getDrawable(), which is how Context.getWallpaper() reads it on a phone.
 * This shadow returns the home-screen image, or null when none was set. Registered in
 * robolectric.properties.
 */
@Implements(WallpaperManager.class)
public class PhoneWallpaperManager extends ShadowWallpaperManager {
	@Implementation
	protected Drawable getDrawable() {
		Bitmap bitmap = getBitmap(WallpaperManager.FLAG_SYSTEM);
		return bitmap == null ? null : new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap);
	}
}
