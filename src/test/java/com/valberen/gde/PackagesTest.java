/*
 * Drives the launcher with package broadcasts and shortcut-install broadcasts. Each helper sends
 * through the application and settles before returning. The three checks read different layers:
 * the active menu's items, the shown screen's child views and a fresh database query. A replacing
 * removal must leave the shortcut in place, while a real removal must clear it from all three
 * layers. Installed shortcuts fill the shown screen first and, once it is full, land on the first
 * screen with room.
 */
package com.valberen.gde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valberen.gde.data.db.ItemDatabase;
import com.valberen.gde.data.types.ApplicationItem;
import com.valberen.gde.data.types.BaseItem;
import com.valberen.gde.gui.views.menu.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackagesTest {
	private static final String NOTES = "com.example.notes";

	private static void broadcast(String action, boolean replacing) {
		// The "package:" data URI carries the package name, the form package broadcasts use.
		Intent intent = new Intent(action, Uri.parse("package:" + NOTES));
		// EXTRA_REPLACING marks a removal that is one step of an update.
		if (replacing) intent.putExtra(Intent.EXTRA_REPLACING, true);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		Host.settle();
	}

	private static boolean listed() {
		// This only works while the active menu is the installed-applications menu opened in the
		// first test, where each item's Tag is an ApplicationItem.
		for (MenuItem item : MenuTest.active().MenuItems) if (NOTES.equals(((ApplicationItem) item.Tag).PackageName)) return true;
		return false;
	}

	private static boolean onDesktop() {
		ViewGroup screen = Host.screen();
		for (int i = 0; i < screen.getChildCount(); i++) {
			Object tag = screen.getChildAt(i).getTag();
			if (tag instanceof ApplicationItem && NOTES.equals(((ApplicationItem) tag).PackageName)) return true;
		}
		return false;
	}

	private static boolean stored() {
		// A new ItemDatabase reads the stored rows directly, so this sees the database rather than
		// the handler's list in memory.
		for (BaseItem item : new ItemDatabase().getItems())
			if (item instanceof ApplicationItem && NOTES.equals(((ApplicationItem) item).PackageName)) return true;
		return false;
	}

	@Test
	public void addedAndRemovedPackagesUpdateListAndDesktop() {
		Host.start();
		Host.views().getMenu().getMenuContainer().showMenu("MENU.APPLICATIONS.INSTALLED");
		Host.settle();
		assertFalse(listed());

		ComponentName notes = Host.install(NOTES, "Notes", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
		broadcast(Intent.ACTION_PACKAGE_ADDED, false);
		assertTrue(listed());
		Host.place(Host.application(notes, "Notes"), 0, 3);

		// An update removes the package only to add it again: its shortcut stays.
		broadcast(Intent.ACTION_PACKAGE_REMOVED, true);
		assertTrue(onDesktop());

		Host.uninstall(NOTES);
		broadcast(Intent.ACTION_PACKAGE_REMOVED, false);
		assertFalse(onDesktop());
		assertFalse(stored());
		assertFalse(listed());
	}

	private static void installShortcut(Intent target, String name) {
		// This is the action string launchers receive shortcut installs on.
		Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
		install.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		RuntimeEnvironment.getApplication().sendBroadcast(install);
		Host.settle();
	}

	@Test
	public void installShortcutBroadcastPlacesShortcut() {
		Host.start();
		Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:5550100"));
		installShortcut(call, "Call Bob");

		ViewGroup screen = Host.screen();
		// The new shortcut is expected to be the last child of the shown screen.
		View shortcut = screen.getChildAt(screen.getChildCount() - 1);
		assertEquals("Call Bob", ((TextView) shortcut).getText().toString());
		assertEquals(call.getData(), ((ApplicationItem) shortcut.getTag()).LaunchIntent.getData());
	}

	@Test
	public void installShortcutOnAFullScreenFallsBackToTheFirstScreenWithRoom() {
		Host.start();
		Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/"));
		ViewGroup shown = Host.screen();
		int before;
		// Shortcuts are sent until one no longer adds a child to the shown screen, so the last one
		// must have gone somewhere else.
		do {
			before = shown.getChildCount();
			installShortcut(page, "Spillover");
		} while (shown.getChildCount() > before);

		// After a restart the first screen must hold exactly that one shortcut, which shows it was
		// stored there and not dropped.
		Host.restart();
		ViewGroup first = (ViewGroup) Host.views().getDesktop().getChildAt(0);
		assertEquals(1, first.getChildCount());
		assertEquals("Spillover", ((TextView) first.getChildAt(0)).getText().toString());
	}
}
