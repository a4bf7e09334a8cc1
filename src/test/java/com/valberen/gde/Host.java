package com.valberen.gde;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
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

	public static ViewController views() {
		return (ViewController) GDE.getActiveInstance().getController(Controller.VIEW_CONTROLLER);
	}
}
