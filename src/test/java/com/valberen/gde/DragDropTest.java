package com.valberen.gde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valberen.gde.data.ItemFacade;
import com.valberen.gde.data.types.ApplicationItem;
import com.valberen.gde.data.types.BaseItem;
import com.valberen.gde.data.types.UserFolderItem;
import com.valberen.gde.gui.views.desktop.Workspace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 5: desktop shortcuts dragged by touch to another cell, past the edge to the next screen,
 * into a folder and onto the toolstrip's delete zone; each outcome read back from the database.
 */
@RunWith(RobolectricTestRunner.class)
public class DragDropTest {
	/**
	 * Checks the screen of the view and the stored screen and cell. Both are joined into one
	 * string, so a failure shows all of them.
	 */
	static void assertPlace(BaseItem item, int screen, int cellX, int cellY) {
		View v = Host.viewOf(item);
		BaseItem shown = (BaseItem) v.getTag();
		assertEquals(screen, Host.views().getDesktop().getScreenForView(v));
		assertEquals(screen + ":" + cellX + "," + cellY, shown.SubContainer + ":" + shown.Dimensions.CellX + "," + shown.Dimensions.CellY);
	}

	@Test
	public void shortcutsMoveToCellsAndScreensIntoAFolderAndOntoTheDeleteZone() {
		Host.start();
		ItemFacade items = GDE.getActiveInstance().getItemFacade();
		BaseItem a = (BaseItem) Host.place(new ApplicationItem(), 0, 1).getTag();
		BaseItem b = (BaseItem) Host.place(new ApplicationItem(), 3, 1).getTag();
		BaseItem folder = (BaseItem) Host.place(new UserFolderItem(), 0, 2).getTag();
		Workspace desktop = Host.views().getDesktop();
		// Cell centres, counted from A's cell 0,1.
		int[] a01 = Host.center(Host.viewOf(a));
		int w = Host.viewOf(a).getWidth(), h = Host.viewOf(a).getHeight();
		// Three cells right and two down from 0,1 is the centre of cell 3,3.
		int x3 = a01[0] + 3 * w, y3 = a01[1] + 2 * h;

		Host.drag(Host.viewOf(a), x3, y3);
		assertPlace(a, 2, 3, 3);

		Host.drag(Host.viewOf(b), Host.center(Host.viewOf(folder)));
		// Dropped on the folder, B is filed into it and its desktop view is gone.
		assertNull(Host.viewOf(b));

		// Resting at the right edge scrolls on to screen 3; A is dropped in its cell 1,2 there.
		Host.longPress(Host.center(Host.viewOf(a)));
		Host.touch(MotionEvent.ACTION_MOVE, x3, a01[1]);
		// Two pixels from the right edge. Resting there for 700 ms starts the scroll to the next
		// screen.
		Host.touch(MotionEvent.ACTION_MOVE, desktop.getWidth() - 2, a01[1]);
		Host.idle(700);
		// One cell right and one down from A's old cell is cell 1,2 on the new screen.
		Host.touch(MotionEvent.ACTION_MOVE, a01[0] + w, a01[1] + h);
		Host.idle(600);
		desktop.computeScroll(); // the last step of the scroll, which a drawn frame takes
		Host.touch(MotionEvent.ACTION_UP, a01[0] + w, a01[1] + h);
		Host.settle();
		assertEquals(3, desktop.getCurrentScreen());

		Host.restart();
		assertPlace(a, 3, 1, 2);
		assertNull(Host.viewOf(b));
		// B is stored in the folder.
		assertEquals(b.Id, items.getItems(BaseItem.ContainerType.Folder, folder.Id).get(0).Id);

		// The delete zone shows at the end of the toolstrip while the drag runs.
		ViewGroup strip = Host.views().getToolstrip();
		Host.longPress(Host.center(Host.viewOf(a)));
		// The drag must be under way before the zone is the last child of the strip.
		Host.touch(MotionEvent.ACTION_MOVE, a01[0], a01[1] + 2 * h);
		View zone = strip.getChildAt(strip.getChildCount() - 1);
		Host.drop(Host.center(zone));
		assertNull(Host.viewOf(a));
		// The zone hides again once the drop ends.
		assertEquals(View.GONE, zone.getVisibility());

		Host.restart();
		assertNull(Host.viewOf(a));
		// The item is gone from the store as well as from the desktop.
		assertNull(items.getItem(a.Id));
	}
}
