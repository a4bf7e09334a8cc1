package com.valberen.gde;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.valberen.gde.controllers.Controller;
import com.valberen.gde.controllers.ViewController;
import com.valberen.gde.data.types.ApplicationItem;
import com.valberen.gde.data.types.BaseItem;
import com.valberen.gde.gui.views.desktop.Workspace;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Test support: starts GDE in Robolectric as the phone does and lets its background loaders finish;
 * installs packages, places items on the desktop and acts as the user's finger and keys.
 */
public final class Host {
	/**
	 * Set on ACTION_DOWN and used as the down time of the later events of the same gesture.
	 */
	private static long sDownTime;
	/**
	 * The last point touched; drop starts its halfway step from here.
	 */
	private static int[] sAt = new int[2];

	private Host() {
	}

	/** Runs the main looper until the background tasks and the work they post are done. */
	public static void settle() {
		// Four rounds, because posted work can start new tasks. Chains deeper than four rounds are
		// not waited for.
		for (int i = 0; i < 4; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			CountDownLatch latch = new CountDownLatch(1);
			// The serial executor runs one task at a time in order, so the latch runs only after
			// the tasks queued before it. Those include every task started with AsyncTask.execute.
			AsyncTask.SERIAL_EXECUTOR.execute(latch::countDown);
			try {
				// The result of the wait is ignored. A task stuck past 10 seconds does not fail
				// here, but the later checks see it.
				latch.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			// Runs what the finished tasks posted back to the main thread.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Lets ms milliseconds pass on the main looper, running what falls due. */
	public static void idle(int ms) {
		// Moves the looper's clock forward, so delayed messages run as they fall due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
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
		// Lets the loaders finish before a test reads the desktop.
		settle();
		return controller;
	}

	/** Installs package Package with an activity Package.Main labelled Label that answers Action in Category. */
	public static ComponentName install(String Package, String Label, String Action, String Category) {
		PackageInfo info = new PackageInfo();
		info.packageName = Package;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = Package;
		packages().installPackage(info);
		ActivityInfo activity = new ActivityInfo();
		activity.applicationInfo = info.applicationInfo;
		activity.packageName = Package;
		activity.name = Package + ".Main";
		activity.nonLocalizedLabel = Label;
		ComponentName component = new ComponentName(Package, activity.name);
		IntentFilter filter = new IntentFilter(Action);
		// The filter needs both the action and the category to match.
		filter.addCategory(Category);
		packages().addOrUpdateActivity(activity);
		packages().addIntentFilterForActivity(component, filter);
		return component;
	}

	/** Removes a package put in by install; Robolectric keeps a removed activity's filters unless they are cleared. */
	public static void uninstall(String Package) {
		// The filters are cleared before the package goes.
		packages().clearIntentFilterForActivity(new ComponentName(Package, Package + ".Main"));
		packages().removePackage(Package);
	}

	private static ShadowPackageManager packages() {
		return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
	}

	public static ViewController views() {
		return (ViewController) GDE.getActiveInstance().getController(Controller.VIEW_CONTROLLER);
	}

	/** The desktop screen that is shown. */
	public static ViewGroup screen() {
		Workspace desktop = views().getDesktop();
		return (ViewGroup) desktop.getChildAt(desktop.getCurrentScreen());
	}

	/** An application shortcut item for the activity, titled Title. */
	public static ApplicationItem application(ComponentName component, String Title) {
		ApplicationItem app = new ApplicationItem();
		app.PackageName = component.getPackageName();
		app.ActivityName = component.getClassName();
		app.Title = Title;
		return app;
	}

	/** Stores the item at a cell of the shown desktop screen, shows it and returns its view. */
	public static View place(BaseItem item, int cellX, int cellY) {
		// For a desktop item, SubContainer is the screen index.
		item.SubContainer = views().getDesktop().getCurrentScreen();
		item.Dimensions.CellX = cellX;
		item.Dimensions.CellY = cellY;
		// insertItem returns the stored item with its Id, and that item is the one shown.
		views().getDesktop().addInScreen(GDE.getActiveInstance().getItemFacade().insertItem(item));
		settle();
		// The view just added is taken to be the last child of the shown screen.
		return screen().getChildAt(screen().getChildCount() - 1);
	}

	/** The desktop view showing the item, on any screen; null when none does. */
	public static View viewOf(BaseItem item) {
		Workspace desktop = views().getDesktop();
		for (int s = 0; s < desktop.getChildCount(); s++) {
			ViewGroup screen = (ViewGroup) desktop.getChildAt(s);
			for (int i = 0; i < screen.getChildCount(); i++) {
				Object tag = screen.getChildAt(i).getTag();
				// Matched by Id, so it still works after a reload.
				if (tag instanceof BaseItem && ((BaseItem) tag).Id == item.Id) return screen.getChildAt(i);
			}
		}
		return null;
	}

	/** Reloads the items from the database, as a restart does, and rebuilds the views. */
	public static void restart() {
		// The reload runs in the background; settle waits for it and for the views it rebuilds.
		GDE.getActiveInstance().getItemFacade().requestReload();
		settle();
	}

	/** Inserts a row of column, value pairs (String or Long values) through the ContentResolver. */
	public static void insert(String uri, Object... columns) {
		ContentValues row = new ContentValues();
		// The arguments go in pairs; an odd count throws. A null value is stored as a null String.
		for (int i = 0; i < columns.length; i += 2) {
			if (columns[i + 1] instanceof Long) row.put((String) columns[i], (Long) columns[i + 1]);
			else row.put((String) columns[i], (String) columns[i + 1]);
		}
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse(uri), row);
	}

	/** A click on the shown row at position of a list, as a tap on it gives. */
	public static void click(AdapterView<?> list, int position) {
		// getChildAt counts only the shown rows, so the first visible position is subtracted. A
		// row that is not shown gives a null view.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
	}

	/** A press and release of a key. */
	public static void key(int code) {
		GDE.getActiveInstance().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		GDE.getActiveInstance().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		settle();
	}

	/** The middle of v on the screen. */
	public static int[] center(View v) {
		int[] xy = new int[2];
		v.getLocationOnScreen(xy);
		return new int[] { xy[0] + v.getWidth() / 2, xy[1] + v.getHeight() / 2 };
	}

	/** Sends one finger event at a point (x, y) of the screen into the launcher's window and runs what it posts. */
	public static void touch(int action, int... at) {
		// An event sent before any ACTION_DOWN reuses the last down time.
		if (action == MotionEvent.ACTION_DOWN) sDownTime = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(sDownTime, SystemClock.uptimeMillis(), action, at[0], at[1], 0);
		GDE.getActiveInstance().dispatchTouchEvent(ev);
		// The event is obtained from the pool, so it is recycled after the dispatch.
		ev.recycle();
		// Keeps the caller's array, not a copy.
		sAt = at;
		// Does not move the clock: delayed callbacks such as the long press need idle(ms).
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A tap at a point; what it starts is given a second (a launch animation) to finish. */
	public static void tap(int... at) {
		touch(MotionEvent.ACTION_DOWN, at);
		touch(MotionEvent.ACTION_UP, at);
		idle(1000);
		settle();
	}

	/** Puts the finger down at a point and holds it there until the long press fires. */
	public static void longPress(int... at) {
		touch(MotionEvent.ACTION_DOWN, at);
		// 200 ms past the timeout, so the long press has fired.
		idle(ViewConfiguration.getLongPressTimeout() + 200);
	}

	/** Moves the held finger to a point by way of halfway there, lifts it there and lets the drop finish. */
	public static void drop(int... at) {
		// An integer midpoint: from (100, 40) to (301, 40) the finger passes (200, 40).
		touch(MotionEvent.ACTION_MOVE, (sAt[0] + at[0]) / 2, (sAt[1] + at[1]) / 2);
		touch(MotionEvent.ACTION_MOVE, at);
		touch(MotionEvent.ACTION_UP, at);
		settle();
	}

	/** Long-presses the middle of v, moves the finger to a point and lifts it there. */
	public static void drag(View v, int... at) {
		longPress(center(v));
		drop(at);
	}
}
