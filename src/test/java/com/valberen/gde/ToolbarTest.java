package com.valberen.gde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valberen.gde.data.types.ApplicationItem;
import com.valberen.gde.data.types.BaseItem;
import com.valberen.gde.resources.ThemeHandler;
import com.valberen.gde.settings.ThemeSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Job 8: the toolbar of a version-1 theme (its two buttons, the Delete action they take on during a
 * drag, and the grip) and the toolstrip of the default theme.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolbarTest {
	/** A shortcut "A" placed on the default screen at cell 0,2. */
	static BaseItem shortcut() {
		ApplicationItem a = new ApplicationItem();
		a.Title = "A";
		// The tag is the stored item, so the test can follow it after its view is gone.
		return (BaseItem) Host.place(a, 0, 2).getTag();
	}

	@Test
	public void versionOneThemeShowsTheToolbarWithItsButtonsAndGrip() {
		// An installed theme package that answers to the version-1 theme action, chosen as theme.
		Host.install("com.example.theme", "Theme", ThemeHandler.ThemePackageV1, Intent.CATEGORY_DEFAULT);
		// The theme is written to the preferences and loaded before start, so GDE starts with it.
		RuntimeEnvironment.getApplication().getSharedPreferences(ThemeSettings.THEME_SETTING, 0).edit()
				.putString("THEME_SELECTED", "Theme").putString("THEME_SELECTED_PACKAGE", "com.example.theme").commit();
		GDEApplication.getInstance().getSettings().Load();
		GDE gde = Host.start().get();
		View toolbar = Host.views().getToolbar();
		assertEquals(View.VISIBLE, toolbar.getVisibility());
		assertEquals(View.GONE, Host.views().getToolstrip().getVisibility());

		Host.tap(Host.center(gde.findViewById(R.id.toolbar_left)));
		// The left button dials; the right one opens a dialog.
		assertEquals(Intent.ACTION_DIAL, shadowOf(gde).getNextStartedActivity().getAction());
		Host.tap(Host.center(gde.findViewById(R.id.toolbar_right)));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The dialog is closed and settled, so the next taps reach the toolbar.
		ShadowDialog.getLatestDialog().cancel();
		Host.settle();

		// The grip in the middle pulls the menu up and takes it down again.
		Host.tap(Host.center(toolbar));
		assertTrue(Host.views().getMenu().isOpened());
		Host.tap(Host.center(toolbar));
		assertTrue(Host.views().getMenu().isClosed());

		// While a drag runs the right button deletes what is dropped on it.
		BaseItem a = shortcut();
		View delete = gde.findViewById(R.id.toolbar_right);
		// The same right button, during a drag, takes the dropped item.
		Host.drag(Host.viewOf(a), Host.center(delete));
		assertNull(Host.viewOf(a));
		// The item is gone from the store as well as from the screen.
		assertNull(gde.getItemFacade().getItem(a.Id));

		// Dropped on the grip the shortcut stays; resting there it pulls up the applications
		// menu, which takes it when dropped over a row that is no folder.
		BaseItem b = shortcut();
		int[] grip = Host.center(toolbar);
		Host.drag(Host.viewOf(b), grip);
		assertTrue(Host.viewOf(b).isShown());
		// The shortcut is picked up again and moved onto the grip without being released.
		Host.longPress(Host.center(Host.viewOf(b)));
		Host.touch(MotionEvent.ACTION_MOVE, grip);
		// Resting 1600 ms on the grip is long enough for the menu to come up.
		Host.idle(1600);
		assertEquals("Applications", MenuTest.active().Title);
		Host.drop(Host.center(MenuTest.row("All applications")));
		assertNull(Host.viewOf(b));
		// The dropped shortcut is listed between the row it fell on and "Create new folder".
		assertEquals(List.of("All applications", "A", "Create new folder"), MenuTest.titles());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measures, for the titles' fit
	public void toolstripShowsAndLaunchesItsItemsAndTakesADroppedShortcut() {
		GDE gde = Host.start().get();
		ViewGroup strip = Host.views().getToolstrip();
		TextView gmail = (TextView) strip.getChildAt(0), browser = (TextView) strip.getChildAt(1);
		// Side by side, each title within its view and the view within the strip.
		assertTrue(gmail.getRight() <= browser.getLeft());
		for (TextView item : new TextView[] { gmail, browser }) {
			// The title's layout, below its top padding, fits in the view, so no line is cut off.
			assertTrue(item.getCompoundPaddingTop() + item.getLayout().getHeight() <= item.getHeight());
			assertTrue(item.getBottom() <= strip.getHeight());
		}

		Host.tap(Host.center(browser));
		assertEquals(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"),
				shadowOf(gde).getNextStartedActivity().getComponent());

		BaseItem a = shortcut();
		int[] first = Host.center(strip.getChildAt(0));
		Host.drag(Host.viewOf(a), first[0] - gmail.getWidth(), first[1]);
		assertNull(Host.viewOf(a));
		// After a restart the shortcut is still off the desktop and in the strip, so the drop was
		// stored.
		Host.restart();
		assertNull(Host.viewOf(a));
		// One child is not counted as an item; the three items are Gmail, Browser and the dropped
		// shortcut.
		assertEquals(3, strip.getChildCount() - 1);
		assertEquals(a.Id, ((BaseItem) strip.getChildAt(2).getTag()).Id);
	}
}
