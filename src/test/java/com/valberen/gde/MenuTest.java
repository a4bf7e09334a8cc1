package com.valberen.gde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActivityThread;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;

import com.valberen.gde.data.types.BaseItem;
import com.valberen.gde.gui.views.menu.Menu;
import com.valberen.gde.gui.views.menu.MenuItem;
import com.valberen.gde.gui.views.menu.menus.BaseMenu;
import com.valberen.gde.settings.MenuSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 7: the menu key opens the main menu; its applications menus, a menu folder made through
 * "Create new folder", back, the list/grid switch, and an application dragged from the menu of
 * installed applications onto the desktop.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	/**
	 * The menu the container currently shows; titles, rows and taps all act on it.
	 */
	static BaseMenu active() {
		return Host.views().getMenu().getMenuContainer().getActiveMenu();
	}

	/** The list or the grid the active menu shows. */
	static AbsListView shown() {
		BaseMenu menu = active();
		// The menu holds its list and its grid as its first two children, and only one of them is
		// visible.
		return (AbsListView) (menu.getChildAt(0).getVisibility() == View.VISIBLE ? menu.getChildAt(0) : menu.getChildAt(1));
	}

	static List<String> titles() {
		List<String> titles = new ArrayList<>();
		// This reads adapter positions, so it includes entries that are scrolled out of view.
		for (int i = 0; i < shown().getCount(); i++) titles.add(((MenuItem) shown().getItemAtPosition(i)).Title);
		return titles;
	}

	static View row(String title) {
		AbsListView list = shown();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Only laid-out rows have views, and child i shows adapter position firstVisible + i.
			if (((MenuItem) list.getItemAtPosition(list.getFirstVisiblePosition() + i)).Title.equals(title)) return list.getChildAt(i);
		}
		throw new AssertionError(title + " not shown in " + active().Title);
	}

	static void tap(String title) {
		// The click goes in by adapter position, as a real tap on that row would.
		Host.click(shown(), shown().getPositionForView(row(title)));
		Host.settle();
	}

	@Test
	public void menuKeyOpensTheMenusAndAnApplicationDragsOntoTheDesktop() {
		Host.install("com.example.mail", "Mail", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
		Host.install("com.example.notes", "Notes", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
		// A phone that was touched is in touch mode, which the menus' long press asks for.
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
		GDE gde = Host.start().get();
		Menu menu = Host.views().getMenu();

		Host.key(KeyEvent.KEYCODE_MENU);
		assertTrue(menu.isOpened());
		assertEquals("GDE", active().Title);
		tap("Applications");
		tap("Create new folder");
		((EditText) active().findViewById(R.id.EditTextNewMenuFolder)).setText("Work");
		active().findViewById(R.id.ButtonCreateMenuFolder).performClick();
		Host.settle();
		// The new folder sits between "All applications" and the "Create new folder" entry.
		assertEquals(List.of("All applications", "Work", "Create new folder"), titles());
		tap("Work");
		assertEquals("Work", active().Title);
		Host.key(KeyEvent.KEYCODE_BACK);
		assertEquals("Applications", active().Title);
		tap("All applications");
		assertEquals(List.of("Mail", "Notes"), titles());

		// The switch sits at the right end of the handle.
		View handle = gde.findViewById(R.id.menu_handle);
		int[] at = Host.center(handle);
		// Moves from the handle's centre to 10 px short of its right edge.
		at[0] += handle.getWidth() / 2 - 10;
		Host.tap(at);
		assertTrue(shown() instanceof GridView);
		// The switch is written to the preferences at once, not only when the menu closes.
		assertEquals(MenuSettings.VIEW_TYPE_GRIDVIEW, gde.getSharedPreferences(MenuSettings.MENU_SETTING, 0).getString("VIEW_TYPE", null));

		// Notes goes to the free cell 0,3 of the default screen, left below the clock (1,1 2x2).
		View clock = ((ViewGroup) Host.views().getDesktop().getChildAt(2)).getChildAt(1);
		// Worked drop point: the clock's centre lies at the border of cells 1 and 2 across and
		// down. Going 1.5 cells left and down lands in the middle of cell 0,3.
		int[] c = Host.center(clock);
		Host.drag(row("Notes"), c[0] - clock.getWidth() * 3 / 4, c[1] + clock.getHeight() * 3 / 4);
		assertTrue(menu.isClosed());
		BaseItem notes = null;
		for (BaseItem item : gde.getItemFacade().getItems(BaseItem.ContainerType.Desktop)) {
			if (item.Title.equals("Notes")) notes = item;
		}
		// SubContainer holds the screen number; 2 is the default screen.
		assertEquals("Notes 2:0,3", notes.Title + " " + notes.SubContainer + ":" + notes.Dimensions.CellX + "," + notes.Dimensions.CellY);
		assertTrue(Host.viewOf(notes).isShown());
	}
}
