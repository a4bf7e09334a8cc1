package com.valberen.gde;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;

import com.valberen.gde.controllers.Controller;
import com.valberen.gde.controllers.ViewController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Test support: starts GDE in Robolectric as the phone does and lets its background loaders finish.
 */
public final class Host {
	private Host() {
	}

	/** Runs the main looper until the background tasks and the work they post are done. */
	public static void settle() {
		for (int i = 0; i < 4; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			CountDownLatch latch = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(latch::countDown);
			try {
				latch.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** A phone has a wallpaper image; Robolectric's default wallpaper is not a bitmap. */
	public static void wallpaper() {
		Bitmap wallpaper = Bitmap.createBitmap(960, 800, Bitmap.Config.ARGB_8888);
		wallpaper.eraseColor(Color.rgb(40, 70, 110));
		try {
			WallpaperManager.getInstance(RuntimeEnvironment.getApplication()).setBitmap(wallpaper);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static ActivityController<GDE> start() {
		wallpaper();
		ActivityController<GDE> controller = Robolectric.buildActivity(GDE.class).setup();
		settle();
		return controller;
	}

	/** Installs package Package with an activity Package.Main labelled Label that answers Action in Category. */
	public static ComponentName install(String Package, String Label, String Action, String Category) {
		PackageInfo info = new PackageInfo();
		info.packageName = Package;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = Package;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		ActivityInfo activity = new ActivityInfo();
		activity.applicationInfo = info.applicationInfo;
		activity.packageName = Package;
		activity.name = Package + ".Main";
		activity.nonLocalizedLabel = Label;
		ComponentName component = new ComponentName(Package, activity.name);
		IntentFilter filter = new IntentFilter(Action);
		filter.addCategory(Category);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(activity);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
		return component;
	}

	public static ViewController views() {
		return (ViewController) GDE.getActiveInstance().getController(Controller.VIEW_CONTROLLER);
	}
}
