package com.valberen.gde;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.valberen.gde.controllers.WallpaperController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Job 12: the chooser sets a built-in wallpaper and the desktop reloads it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
	/** The next test starts as a new process would, with no wallpaper loaded. */
	@After
	public void forgetWallpaper() {
		WallpaperController.ACTIVEWALLPAPER = null;
	}

	@Test
	public void chooserSetsBuiltInWallpaperAndDesktopReloadsIt() {
		Host.start();
		Intent set = new Intent(Intent.ACTION_SET_WALLPAPER);
		ResolveInfo chooser = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(set, 0);
		assertEquals(WallpaperChooser.class.getName(), chooser.activityInfo.name);

		WallpaperChooser activity = Robolectric.buildActivity(WallpaperChooser.class, set).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.set).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The phone announces the new wallpaper to every listener.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();

		Bitmap after = Host.views().getDesktop().getWallpaper();
		Bitmap builtIn = BitmapFactory.decodeResource(activity.getResources(), R.drawable.wallpaper_default);
		assertEquals(builtIn.getPixel(480, 400), after.getPixel(480, 400));
	}
}
