package com.valberen.gde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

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
		// The static survives between tests in one JVM and would otherwise hand over the last
		// image.
		WallpaperController.ACTIVEWALLPAPER = null;
	}

	@Test
	public void chooserSetsBuiltInWallpaperAndDesktopReloadsIt() {
		Host.start();
		Intent set = new Intent(Intent.ACTION_SET_WALLPAPER);
		ResolveInfo chooser = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(set, 0);
		// The set-wallpaper intent must resolve to GDE's chooser.
		assertEquals(WallpaperChooser.class.getName(), chooser.activityInfo.name);

		WallpaperChooser activity = Robolectric.buildActivity(WallpaperChooser.class, set).setup().get();
		// Runs the posted work of the new activity before Set is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.set).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The phone announces the new wallpaper to every listener.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();

		Bitmap after = Host.views().getDesktop().getWallpaper();
		Bitmap builtIn = BitmapFactory.decodeResource(activity.getResources(), R.drawable.wallpaper_default);
		// One pixel, at 480,400, of the built-in image must match the desktop's; both images need
		// to be at least that large.
		assertEquals(builtIn.getPixel(480, 400), after.getPixel(480, 400));
	}

	/** A package that answers the wallpaper intent without a wallpapers array is passed over; a reused preview keeps its image. */
	@Test
	public void chooserSkipsPackageWithoutWallpapersAndReusedPreviewStaysDrawable() {
		Host.install("com.example.nowallpapers", "No wallpapers", WallpaperChooser.WallpaperIntent, Intent.CATEGORY_DEFAULT);
		WallpaperChooser activity = Robolectric.buildActivity(WallpaperChooser.class).setup().get();
		Gallery gallery = activity.findViewById(R.id.gallery);
		// The package without a wallpapers array adds nothing, leaving only the built-in
		// wallpaper.
		assertEquals(1, gallery.getCount());

		View shown = gallery.getAdapter().getView(0, null, gallery);
		// The first view is passed back as the view to reuse; its bitmap must not be recycled
		// then.
		ImageView reused = (ImageView) gallery.getAdapter().getView(0, shown, gallery);
		assertFalse(((BitmapDrawable) reused.getDrawable()).getBitmap().isRecycled());
	}
}
