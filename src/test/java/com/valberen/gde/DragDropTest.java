package com.valberen.gde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.valberen.gde.data.ItemFacade;
import com.valberen.gde.data.types.ApplicationItem;
import com.valberen.gde.data.types.BaseItem;
import com.valberen.gde.data.types.UserFolderItem;
import com.valberen.gde.gui.views.desktop.Workspace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Job 5: desktop shortcuts dragged by touch to another cell, past the edge to the next screen,
 * into a folder and onto the toolstrip's delete zone; each outcome read back from the database.
 * The touch helpers here serve the other drag tests too.
 */
@RunWith(RobolectricTestRunner.class)
public class DragDropTest {
	private static long sDownTime;

	/** Sends one touch event to the launcher window at a point of the screen. */
	static void touch(int action, int x, int y) {
		if (action == MotionEvent.ACTION_DOWN) sDownTime = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(sDownTime, SystemClock.uptimeMillis(), action, x, y, 0);
		GDE.getActiveInstance().dispatchTouchEvent(ev);
		ev.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int[] center(View v) {
		int[] xy = new int[2];
		v.getLocationOnScreen(xy);
		return new int[] { xy[0] + v.getWidth() / 2, xy[1] + v.getHeight() / 2 };
	}

	static void wait(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Holds the finger on the view until its long press fires. */
	static void longPress(View v) {
		int[] xy = center(v);
		touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		wait(ViewConfiguration.getLongPressTimeout() + 200);
	}

	/** Long-presses v, moves the finger to x,y and lifts it there. */
	static void drag(View v, int x, int y) {
		int[] from = center(v);
		longPress(v);
		touch(MotionEvent.ACTION_MOVE, (from[0] + x) / 2, (from[1] + y) / 2);
		touch(MotionEvent.ACTION_MOVE, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		Host.settle();
	}

	/** The desktop view showing the item, null when none does. */
	static View viewOf(BaseItem item) {
		Workspace desktop = Host.views().getDesktop();
		for (int s = 0; s < desktop.getChildCount(); s++) {
			ViewGroup screen = (ViewGroup) desktop.getChildAt(s);
			for (int i = 0; i < screen.getChildCount(); i++) {
				Object tag = screen.getChildAt(i).getTag();
				if (tag instanceof BaseItem && ((BaseItem) tag).Id == item.Id) return screen.getChildAt(i);
			}
		}
		return null;
	}

	/** Stores an item on the default screen (2) at a cell; loadData then shows it. */
	static BaseItem store(BaseItem item, int cellX, int cellY, String title) {
		item.Title = title;
		item.SubContainer = 2;
		item.Dimensions.CellX = cellX;
		item.Dimensions.CellY = cellY;
		return GDE.getActiveInstance().getItemFacade().insertItem(item);
	}

	/** Reloads the items from the database, as a restart does, and rebuilds the views. */
	static void restart() {
		GDE.getActiveInstance().getItemFacade().requestReload();
		Host.settle();
	}

	static void assertPlace(BaseItem item, int screen, int cellX, int cellY) {
		View v = viewOf(item);
		BaseItem shown = (BaseItem) v.getTag();
		assertEquals(screen, Host.views().getDesktop().getScreenForView(v));
		assertEquals(screen + ":" + cellX + "," + cellY, shown.SubContainer + ":" + shown.Dimensions.CellX + "," + shown.Dimensions.CellY);
	}

	@Test
	public void shortcutsMoveToCellsAndScreensIntoAFolderAndOntoTheDeleteZone() {
		Host.start();
		ItemFacade items = GDE.getActiveInstance().getItemFacade();
		BaseItem a = store(new ApplicationItem(), 0, 1, "A");
		BaseItem b = store(new ApplicationItem(), 3, 1, "B");
		BaseItem folder = store(new UserFolderItem(), 0, 2, "F");
		Host.views().loadData();
		Host.settle();
		Workspace desktop = Host.views().getDesktop();
		// Cell centres, counted from A's cell 0,1.
		int[] a01 = center(viewOf(a));
		int w = viewOf(a).getWidth(), h = viewOf(a).getHeight();
		int x3 = a01[0] + 3 * w, y3 = a01[1] + 2 * h;

		drag(viewOf(a), x3, y3);
		assertPlace(a, 2, 3, 3);

		drag(viewOf(b), center(viewOf(folder))[0], center(viewOf(folder))[1]);
		assertNull(viewOf(b));

		// Resting at the right edge scrolls on to screen 3; A is dropped in its cell 1,2 there.
		longPress(viewOf(a));
		touch(MotionEvent.ACTION_MOVE, x3, a01[1]);
		touch(MotionEvent.ACTION_MOVE, desktop.getWidth() - 2, a01[1]);
		wait(700);
		touch(MotionEvent.ACTION_MOVE, a01[0] + w, a01[1] + h);
		wait(600);
		desktop.computeScroll(); // the last step of the scroll, which a drawn frame takes
		touch(MotionEvent.ACTION_UP, a01[0] + w, a01[1] + h);
		Host.settle();
		assertEquals(3, desktop.getCurrentScreen());

		restart();
		assertPlace(a, 3, 1, 2);
		assertNull(viewOf(b));
		assertEquals(b.Id, items.getItems(BaseItem.ContainerType.Folder, folder.Id).get(0).Id);

		// The delete zone shows at the end of the toolstrip while the drag runs.
		ViewGroup strip = Host.views().getToolstrip();
		longPress(viewOf(a));
		touch(MotionEvent.ACTION_MOVE, a01[0], a01[1] + 2 * h);
		View zone = strip.getChildAt(strip.getChildCount() - 1);
		touch(MotionEvent.ACTION_MOVE, center(zone)[0], center(zone)[1]);
		touch(MotionEvent.ACTION_UP, center(zone)[0], center(zone)[1]);
		Host.settle();
		assertNull(viewOf(a));
		assertEquals(View.GONE, zone.getVisibility());

		restart();
		assertNull(viewOf(a));
		assertNull(items.getItem(a.Id));
	}
}
