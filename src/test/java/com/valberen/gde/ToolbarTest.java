package com.valberen.gde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valberen.gde.data.types.ApplicationItem;
import com.valberen.gde.data.types.BaseItem;
import com.valberen.gde.settings.ThemeSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

/**
 * Job 8: the toolbar of a version-1 theme (its two buttons, the Delete action they take on during a
 * drag, and the grip) and the toolstrip of the default theme.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolbarTest {
	static void tap(View v) {
		int[] xy = DragDropTest.center(v);
		DragDropTest.touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		DragDropTest.touch(MotionEvent.ACTION_UP, xy[0], xy[1]);
		DragDropTest.wait(1000);
		Host.settle();
	}

	/** A shortcut stored on the default screen at cell 0,2 and shown. */
	static BaseItem shortcut() {
		BaseItem a = DragDropTest.store(new ApplicationItem(), 0, 2, "A");
		Host.views().loadData();
		Host.settle();
		return a;
	}

	@Test
	public void versionOneThemeShowsTheToolbarWithItsButtonsAndGrip() {
		// An installed theme package that answers to the version-1 theme action, chosen as theme.
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName theme = new ComponentName("com.example.theme", "com.example.theme.Theme");
		pm.addActivityIfNotPresent(theme);
		IntentFilter filter = new IntentFilter("com.valberen.GDE.THEME.1");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(theme, filter);
		RuntimeEnvironment.getApplication().getSharedPreferences(ThemeSettings.THEME_SETTING, 0).edit()
				.putString("THEME_SELECTED", "Theme").putString("THEME_SELECTED_PACKAGE", "com.example.theme").commit();
		GDEApplication.getInstance().getSettings().Load();
		GDE gde = Host.start().get();
		View toolbar = Host.views().getToolbar();
		assertEquals(View.VISIBLE, toolbar.getVisibility());
		assertEquals(View.GONE, Host.views().getToolstrip().getVisibility());

		tap(gde.findViewById(R.id.toolbar_left));
		assertEquals(Intent.ACTION_DIAL, shadowOf(gde).getNextStartedActivity().getAction());
		tap(gde.findViewById(R.id.toolbar_right));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().cancel();
		Host.settle();

		// The grip in the middle pulls the menu up and takes it down again.
		tap(toolbar);
		assertTrue(Host.views().getMenu().isOpened());
		tap(toolbar);
		assertTrue(Host.views().getMenu().isClosed());

		// While a drag runs the right button deletes what is dropped on it.
		BaseItem a = shortcut();
		View delete = gde.findViewById(R.id.toolbar_right);
		DragDropTest.drag(DragDropTest.viewOf(a), DragDropTest.center(delete)[0], DragDropTest.center(delete)[1]);
		assertNull(DragDropTest.viewOf(a));
		assertNull(gde.getItemFacade().getItem(a.Id));

		// Dropped on the grip the shortcut stays; resting there it pulls up the applications
		// menu, which takes it when dropped over a row that is no folder.
		BaseItem b = shortcut();
		int[] grip = DragDropTest.center(toolbar);
		DragDropTest.drag(DragDropTest.viewOf(b), grip[0], grip[1]);
		assertTrue(DragDropTest.viewOf(b).isShown());
		DragDropTest.longPress(DragDropTest.viewOf(b));
		DragDropTest.touch(MotionEvent.ACTION_MOVE, grip[0], grip[1]);
		DragDropTest.wait(1600);
		assertEquals("Applications", MenuTest.active().Title);
		int[] row = DragDropTest.center(MenuTest.row("All applications"));
		DragDropTest.touch(MotionEvent.ACTION_MOVE, row[0], row[1]);
		DragDropTest.touch(MotionEvent.ACTION_UP, row[0], row[1]);
		Host.settle();
		assertNull(DragDropTest.viewOf(b));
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
			assertTrue(item.getCompoundPaddingTop() + item.getLayout().getHeight() <= item.getHeight());
			assertTrue(item.getBottom() <= strip.getHeight());
		}

		tap(browser);
		assertEquals(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"),
				shadowOf(gde).getNextStartedActivity().getComponent());

		BaseItem a = shortcut();
		int[] first = DragDropTest.center(strip.getChildAt(0));
		DragDropTest.drag(DragDropTest.viewOf(a), first[0] - gmail.getWidth(), first[1]);
		assertNull(DragDropTest.viewOf(a));
		DragDropTest.restart();
		assertNull(DragDropTest.viewOf(a));
		assertEquals(3, strip.getChildCount() - 1);
		assertEquals(a.Id, ((BaseItem) strip.getChildAt(2).getTag()).Id);
	}
}
