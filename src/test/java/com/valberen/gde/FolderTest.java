package com.valberen.gde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.LiveFolders;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.valberen.gde.data.db.ItemDatabase;
import com.valberen.gde.data.types.ApplicationItem;
import com.valberen.gde.data.types.BaseItem;
import com.valberen.gde.data.types.FolderItem;
import com.valberen.gde.data.types.LiveFolderItem;
import com.valberen.gde.data.types.UserFolderItem;
import com.valberen.gde.dialogs.DialogContext;
import com.valberen.gde.dialogs.DialogProperties;
import com.valberen.gde.gui.elements.FolderView;
import com.valberen.gde.gui.views.desktop.Workspace;
import com.valberen.gde.stubs.StubProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FolderTest {
	private final ShadowApplication mApp = shadowOf(RuntimeEnvironment.getApplication());

	/** Stores a folder on the shown desktop screen and returns its shortcut view. */
	private static View placeFolder(FolderItem folder) {
		Workspace desktop = Host.views().getDesktop();
		folder.SubContainer = desktop.getCurrentScreen();
		folder.Dimensions.CellY = 3;
		desktop.addInScreen(GDE.getActiveInstance().getItemFacade().insertItem(folder));
		Host.settle();
		ViewGroup screen = (ViewGroup) desktop.getChildAt(desktop.getCurrentScreen());
		return screen.getChildAt(screen.getChildCount() - 1);
	}

	/** Lets the folder's loader fill the list and the list lay out its rows. */
	private static AbsListView content(int rows) throws InterruptedException {
		FolderView open = Host.views().getDesktop().getOpenFolder();
		assertNotNull(open);
		AbsListView list = open.findViewById(R.id.folder_content);
		for (int i = 0; i < 50; i++) {
			Host.settle();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (list.getChildCount() >= rows) break;
			Thread.sleep(20);
		}
		assertEquals(rows, list.getChildCount());
		return list;
	}

	private static void click(AbsListView list, int position) {
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
	}

	private static String shownTitle(int id) {
		Workspace desktop = Host.views().getDesktop();
		ViewGroup screen = (ViewGroup) desktop.getChildAt(desktop.getCurrentScreen());
		for (int i = 0; i < screen.getChildCount(); i++) {
			View v = screen.getChildAt(i);
			if (v.getTag() instanceof BaseItem && ((BaseItem) v.getTag()).Id == id) return ((TextView) v).getText().toString();
		}
		return null;
	}

	@Test
	public void folderOpensLaunchesClosesAndIsRenamed() throws Exception {
		Host.start();
		mApp.checkActivities(true);
		ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Main");
		LaunchTest.install(notes);
		UserFolderItem folder = new UserFolderItem();
		folder.Title = "Work";
		View shortcut = placeFolder(folder);
		int id = ((BaseItem) shortcut.getTag()).Id;
		assertEquals("Work", ((TextView) shortcut).getText().toString());
		assertNotNull(((TextView) shortcut).getCompoundDrawables()[1]);
		ApplicationItem app = new ApplicationItem();
		app.PackageName = notes.getPackageName();
		app.ActivityName = notes.getClassName();
		app.Title = "Notes";
		app.setLaunchIntent();
		app.Container = BaseItem.ContainerType.Folder;
		app.SubContainer = id;
		GDE.getActiveInstance().getItemFacade().insertItem(app);

		shortcut.performClick();
		AbsListView list = content(1);
		assertEquals("Notes", ((TextView) list.getChildAt(0)).getText().toString());
		click(list, 0);
		assertEquals(notes, mApp.getNextStartedActivity().getComponent());
		FolderView open = Host.views().getDesktop().getOpenFolder();
		open.findViewById(R.id.folder_close).performClick();
		Host.settle();
		assertNull(Host.views().getDesktop().getOpenFolder());
		// A second tap on the shortcut of the open folder closes it too.
		shortcut.performClick();
		content(1);
		shortcut.performClick();
		Host.settle();
		assertNull(Host.views().getDesktop().getOpenFolder());

		// A long press on the open folder's title leads to the context and properties dialogs.
		shortcut.performClick();
		content(1);
		Host.views().getDesktop().getOpenFolder().findViewById(R.id.folder_close).performLongClick();
		Host.settle();
		assertNull(Host.views().getDesktop().getOpenFolder());
		Intent context = mApp.getNextStartedActivity();
		assertEquals(DialogContext.class.getName(), context.getComponent().getClassName());
		ActivityController<DialogContext> contextDialog = Robolectric.buildActivity(DialogContext.class, context).setup();
		contextDialog.get().findViewById(R.id.btnProperties).performClick();
		Intent properties = mApp.getNextStartedActivity();
		assertEquals(DialogProperties.class.getName(), properties.getComponent().getClassName());
		DialogProperties dialog = Robolectric.buildActivity(DialogProperties.class, properties).setup().get();
		EditText title = dialog.findViewById(R.id.txtTitle);
		assertEquals("Work", title.getText().toString());
		title.setText("Projects");
		dialog.findViewById(R.id.btnSave).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Host.settle();

		assertTrue(dialog.isFinishing());
		assertEquals("Projects", shownTitle(id));
		String saved = null;
		for (BaseItem item : new ItemDatabase().getItems()) if (item.Id == id) saved = item.Title;
		assertEquals("Projects", saved);
	}

	@Test
	public void liveFolderListsProviderRowsAndStartsTheirIntents() throws Exception {
		Robolectric.setupContentProvider(StubProvider.class, "com.example.notes.live");
		Uri rows = Uri.parse("content://com.example.notes.live/notes");
		Intent note = new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.example.notes/note/7"));
		insert(rows, "Shopping", note.toUri(0));
		insert(rows, "Ideas", null);
		Host.start();
		LiveFolderItem folder = new LiveFolderItem();
		folder.Title = "Live notes";
		folder.Uri = rows;
		folder.DisplayMode = LiveFolders.DISPLAY_MODE_LIST;
		folder.LaunchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.example.notes/note"));

		View shortcut = placeFolder(folder);
		assertEquals("Live notes", ((TextView) shortcut).getText().toString());
		assertNotNull(((TextView) shortcut).getCompoundDrawables()[1]);
		shortcut.performClick();
		AbsListView list = content(2);
		TextView name = list.getChildAt(1).findViewById(R.id.TextViewMenuTitle);
		assertEquals("Ideas", name.getText().toString());

		click(list, 0);
		assertEquals(note.getData(), mApp.getNextStartedActivity().getData());
		click(list, 1);
		assertEquals(Uri.parse("content://com.example.notes/note/2"), mApp.getNextStartedActivity().getData());

		// A folder whose provider is gone opens empty.
		Host.views().getDesktop().getOpenFolder().findViewById(R.id.folder_close).performClick();
		LiveFolderItem gone = new LiveFolderItem();
		gone.Uri = Uri.parse("content://com.example.gone/notes");
		gone.DisplayMode = LiveFolders.DISPLAY_MODE_GRID;
		placeFolder(gone).performClick();
		content(0);
	}

	private static void insert(Uri uri, String name, String intent) {
		ContentValues row = new ContentValues();
		row.put(LiveFolders.NAME, name);
		row.put(LiveFolders.DESCRIPTION, "");
		row.put(LiveFolders.INTENT, intent);
		RuntimeEnvironment.getApplication().getContentResolver().insert(uri, row);
	}
}
