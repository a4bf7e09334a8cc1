/*
 * Drives the launcher as a user would in order to add items to the desktop and remove them from
 * it. The static helpers find the centre of a grid cell, long-press there, pick an entry of the
 * add dialog, and answer the activities GDE starts for result. Each test then checks the item's
 * view by the cell it occupies. Widget ids that GDE hands back to the widget host are recorded by
 * a shadow, so the tests can see which ids were released.
 */
package com.valberen.gde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.LiveFolders;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.valberen.gde.data.types.AppWidgetItem;
import com.valberen.gde.data.types.BaseItem;
import com.valberen.gde.data.types.LiveFolderItem;
import com.valberen.gde.data.types.UserFolderItem;
import com.valberen.gde.dialogs.DialogAppearance;
import com.valberen.gde.gui.elements.AnalogClockWidgetView;
import com.valberen.gde.gui.views.desktop.DesktopScreen;
import com.valberen.gde.gui.views.desktop.Workspace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetHost;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddTest {
	/** Long press on a cell of the shown screen, then the finger lifts (grid padding 8 on top, 64 below, mdpi). */
	static void longPress(int cellX, int cellY) {
		View screen = Host.screen();
		int[] at = new int[2];
		screen.getLocationOnScreen(at);
		int w = screen.getWidth() / 4, h = (screen.getHeight() - 72) / 4;
		at[0] += cellX * w + w / 2;
		at[1] += 8 + cellY * h + h / 2;
		Host.longPress(at);
		Host.drop(at);
	}

	/** Long press on an empty cell, pick an entry of the add dialog; returns the picker it starts. */
	static Intent add(GDE gde, int cellX, int cellY, int entry) {
		longPress(cellX, cellY);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		shadowOf(dialog).clickOnItem(entry);
		Host.settle();
		return shadowOf(gde).getNextStartedActivityForResult().intent;
	}

	/**
	 * Matches a view by the top-left cell in its layout params, so a view that spans several cells
	 * is only found by its first cell. Returns null when nothing starts at that cell.
	 */
	static View viewAt(Workspace desktop, int screen, int cellX, int cellY) {
		DesktopScreen group = (DesktopScreen) desktop.getChildAt(screen);
		for (int i = 0; i < group.getChildCount(); i++) {
			DesktopScreen.LayoutParams lp = (DesktopScreen.LayoutParams) group.getChildAt(i).getLayoutParams();
			if (lp.cellX == cellX && lp.cellY == cellY) return group.getChildAt(i);
		}
		return null;
	}

	@Test
	public void addApplicationThroughTheDialogStaysAfterRecreate() {
		ActivityController<GDE> controller = Host.start();
		GDE gde = controller.get();
		Workspace desktop = Host.views().getDesktop();

		// The desktop opens on screen 2, which is the screen that viewAt checks afterwards.
		longPress(0, 3);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter entries = dialog.getListView().getAdapter();
		assertEquals(4, entries.getCount());
		String[] titles = { "Shortcuts", "Widgets", "Folders", "Appearance" };
		for (int i = 0; i < 4; i++) assertEquals(titles[i], entries.getItem(i));
		shadowOf(dialog).clickOnItem(0);
		Host.settle();

		Intent picker = shadowOf(gde).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK_ACTIVITY, picker.getAction());
		assertEquals("Applications", picker.getStringArrayListExtra(Intent.EXTRA_SHORTCUT_NAME).get(0));
		// Answering the first picker with "Applications" makes GDE start a second activity for
		// result, which is the application picker. Returning GDE's own class from that picker adds
		// a shortcut to GDE.
		shadowOf(gde).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, "Applications"));
		Host.settle();
		Intent apps = shadowOf(gde).getNextStartedActivityForResult().intent;
		shadowOf(gde).receiveResult(apps, Activity.RESULT_OK, new Intent().setClass(gde, GDE.class));
		Host.settle();

		View app = viewAt(desktop, 2, 0, 3);
		assertNotNull(app);
		assertEquals(BaseItem.ContainerType.Desktop, ((BaseItem) app.getTag()).Container);

		// The item has to come back from storage after the activity is rebuilt, with the cell and
		// title it was given.
		controller.recreate();
		Host.settle();
		app = viewAt(Host.views().getDesktop(), 2, 0, 3);
		assertNotNull(app);
		assertEquals("GDE", ((BaseItem) app.getTag()).Title);

		// The last entry opens the appearance dialog.
		gde = controller.get();
		longPress(3, 3);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		Host.settle();
		// The appearance entry starts an ordinary activity and not one that waits for a result.
		assertEquals(DialogAppearance.class.getName(), shadowOf(gde).getNextStartedActivity().getComponent().getClassName());
	}

	/** Records the widget ids GDE gives back to the host. */
	@Implements(AppWidgetHost.class)
	public static class RecordingHost extends ShadowAppWidgetHost {
		/**
		 * The list is static and is shared by all tests, so each test that uses this shadow clears
		 * it first.
		 */
		static final List<Integer> deleted = new ArrayList<>();

		@Implementation
		protected void deleteAppWidgetId(int id) {
			deleted.add(id);
		}
	}

	/** Installs an app widget provider; configure may be null. */
	static AppWidgetProviderInfo provider(String name, ComponentName configure) {
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName("com.example.weather", "com.example.weather." + name);
		info.minWidth = 70;
		info.minHeight = 70;
		info.configure = configure;
		// A 70 by 70 provider is registered with the shadow widget manager, so binding an id to it
		// later succeeds.
		shadowOf(AppWidgetManager.getInstance(GDEApplication.getInstance())).addInstalledProvider(info);
		return info;
	}

	/** Through the widget picker: the picked entry's extras come back with the allocated id. */
	static void pickWidget(GDE gde, int cellX, int cellY, int id, ComponentName provider) {
		// The host is set to allocate this id, and the widget picker must receive it. The id is
		// then bound as the system picker would bind it, and the result hands the same id back.
		shadowOf(GDEApplication.getInstance().getAppWidgetHost()).setAppWidgetIdToAllocate(id);
		Intent picker = add(gde, cellX, cellY, 1);
		assertEquals(id, picker.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		shadowOf(AppWidgetManager.getInstance(gde)).bindAppWidgetId(id, provider);
		shadowOf(gde).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		Host.settle();
	}

	static Bundle gdeWidget(Intent picker, String name) {
		// Looks through the picker's custom extras for the bundle of the GDE widget with the given
		// name. Returns null if there is none.
		for (Bundle b : picker.<Bundle>getParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_EXTRAS)) {
			if (name.equals(b.getString("custom_widget"))) return b;
		}
		return null;
	}

	@Test
	@Config(shadows = RecordingHost.class)
	public void addWidgetsFoldersAndLiveFolderUntilNoRoom() {
		RecordingHost.deleted.clear();
		GDE gde = Host.start().get();
		Workspace desktop = Host.views().getDesktop();
		// The later widgets and folders go onto screen 3, away from the items on the default
		// screen.
		ScreensTest.fling(desktop);
		assertEquals(3, desktop.getCurrentScreen());

		// A GDE widget: the picker lists the five, the clock's extras come back, its id is given back.
		shadowOf(GDEApplication.getInstance().getAppWidgetHost()).setAppWidgetIdToAllocate(11);
		Intent picker = add(gde, 0, 0, 1);
		// The picker lists five GDE widgets. Choosing the clock shows GDE's own view and releases
		// the allocated id 11, which is why the deleted list then holds exactly 11.
		assertEquals(5, picker.getParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_INFO).size());
		shadowOf(gde).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 11).putExtras(gdeWidget(picker, "AnalogClock")));
		Host.settle();
		assertTrue(viewAt(desktop, 3, 0, 0) instanceof AnalogClockWidgetView);
		assertEquals(List.of(11), RecordingHost.deleted);

		// App widgets, one added at once, one after its configure activity.
		pickWidget(gde, 2, 0, 12, provider("Small", null).provider);
		assertEquals(12, ((AppWidgetHostView) viewAt(desktop, 3, 2, 0)).getAppWidgetId());
		ComponentName configure = new ComponentName("com.example.weather", "com.example.weather.Setup");
		pickWidget(gde, 3, 0, 13, provider("Configured", configure).provider);
		// A provider that has a configure activity adds nothing until that activity returns OK
		// with the same id.
		assertNull(viewAt(desktop, 3, 3, 0));
		Intent setup = shadowOf(gde).getNextStartedActivityForResult().intent;
		assertEquals(configure, setup.getComponent());
		shadowOf(gde).receiveResult(setup, Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 13));
		Host.settle();
		assertEquals(13, ((AppWidgetHostView) viewAt(desktop, 3, 3, 0)).getAppWidgetId());

		// A folder, then a live folder from its provider's result.
		picker = add(gde, 2, 1, 2);
		assertEquals("Folder", picker.getStringArrayListExtra(Intent.EXTRA_SHORTCUT_NAME).get(0));
		shadowOf(gde).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, "Folder"));
		Host.settle();
		assertTrue(viewAt(desktop, 3, 2, 1).getTag() instanceof UserFolderItem);

		picker = add(gde, 3, 1, 2);
		Intent create = new Intent(LiveFolders.ACTION_CREATE_LIVE_FOLDER).setClassName("com.example.notes", "com.example.notes.Folders");
		// Returning a create-live-folder intent makes GDE start that component for result. The
		// folder is built from the URI, name and base intent that come back.
		shadowOf(gde).receiveResult(picker, Activity.RESULT_OK, create);
		Host.settle();
		Intent started = shadowOf(gde).getNextStartedActivityForResult().intent;
		assertEquals(create.getComponent(), started.getComponent());
		shadowOf(gde).receiveResult(started, Activity.RESULT_OK, new Intent()
				.setData(Uri.parse("content://com.example.notes/live_folders/notes"))
				.putExtra(LiveFolders.EXTRA_LIVE_FOLDER_NAME, "Notes")
				.putExtra(LiveFolders.EXTRA_LIVE_FOLDER_BASE_INTENT, new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.example.notes/notes"))));
		Host.settle();
		LiveFolderItem live = (LiveFolderItem) viewAt(desktop, 3, 3, 1).getTag();
		assertEquals("Notes", live.Title);

		// The conversations widget needs the whole screen.
		shadowOf(GDEApplication.getInstance().getAppWidgetHost()).setAppWidgetIdToAllocate(14);
		picker = add(gde, 0, 2, 1);
		// The child count is taken before the result so the test can show that the refused widget
		// added no view.
		int before = ((DesktopScreen) desktop.getChildAt(3)).getChildCount();
		shadowOf(gde).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 14).putExtras(gdeWidget(picker, "ConversationWidget")));
		Host.settle();
		// The earlier items occupy part of screen 3, so a widget that needs the whole screen is
		// refused with a toast.
		assertEquals("No more room on this desktop.", ShadowToast.getTextOfLatestToast());
		assertEquals(before, ((DesktopScreen) desktop.getChildAt(3)).getChildCount());
	}

	@Test
	@Config(shadows = RecordingHost.class)
	public void boundWidgetShowsAndGivesBackItsIdWhenDeleted() {
		RecordingHost.deleted.clear();
		ActivityController<GDE> controller = Host.start();
		AppWidgetProviderInfo info = provider("Small", null);
		// The item is written straight to the item facade, and recreate makes the desktop load it
		// from there.
		shadowOf(AppWidgetManager.getInstance(controller.get())).bindAppWidgetId(21, info.provider);
		AppWidgetItem item = new AppWidgetItem(21);
		item.PackageName = "com.example.weather";
		item.Container = BaseItem.ContainerType.Desktop;
		item.SubContainer = 2;
		item.Dimensions.CellX = 3;
		item.Dimensions.CellY = 3;
		controller.get().getItemFacade().insertItem(item);
		controller.recreate();
		Host.settle();

		Workspace desktop = Host.views().getDesktop();
		View widget = viewAt(desktop, 2, 3, 3);
		assertEquals(21, ((AppWidgetHostView) widget).getAppWidgetId());

		// Long press lifts it; the toolstrip's delete zone shows and takes it.
		Host.longPress(Host.center(widget));
		ViewGroup strip = Host.views().getToolstrip();
		View zone = null;
		// The delete zone is taken to be a toolstrip child without a tag. If more than one child
		// has no tag, the loop keeps the last of them.
		for (int i = 0; i < strip.getChildCount(); i++) {
			if (strip.getChildAt(i).getTag() == null) zone = strip.getChildAt(i);
		}
		Host.drop(Host.center(zone));
		// Dropping on the zone releases id 21 to the host, removes the view, and deletes the
		// stored item.
		assertEquals(List.of(21), RecordingHost.deleted);
		assertNull(viewAt(desktop, 2, 3, 3));
		assertNull(controller.get().getItemFacade().getItem(item.Id));
	}
}
