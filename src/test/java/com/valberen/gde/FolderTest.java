/*
 * Tests folder shortcuts on the desktop. A user folder's list is filled by a background loader,
 * launched from, closed two ways and renamed through the context and properties dialogs. The list
 * is also checked when items change while that loader is held mid-run. A live folder lists a
 * content provider's rows, starts their intents, closes its cursor and opens empty when the
 * provider is gone. Because the loader runs on its own thread, content polls with real sleeps
 * until the rows appear.
 */
package com.valberen.gde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.LiveFolders;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.valberen.gde.data.db.ItemDatabase;
import com.valberen.gde.data.types.ApplicationItem;
import com.valberen.gde.data.types.BaseItem;
import com.valberen.gde.data.types.LiveFolderItem;
import com.valberen.gde.data.types.UserFolderItem;
import com.valberen.gde.dialogs.DialogContext;
import com.valberen.gde.dialogs.DialogProperties;
import com.valberen.gde.gui.elements.FolderView;
import com.valberen.gde.stubs.StubProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FolderTest {
	private final ShadowApplication mApp = shadowOf(RuntimeEnvironment.getApplication());

	/** Lets the folder's loader fill the list and the list lay out its rows. */
	private static AbsListView content(int rows) throws InterruptedException {
		FolderView open = Host.views().getDesktop().getOpenFolder();
		assertNotNull(open);
		AbsListView list = open.findViewById(R.id.folder_content);
		// Up to 50 rounds, each settling the looper and executor, moving the clock 50 ms and
		// sleeping 20 ms of real time for the loader thread; content(0) stops after one round, and
		// the exact count is then asserted.
		for (int i = 0; i < 50; i++) {
			Host.settle();
			Host.idle(50);
			if (list.getChildCount() >= rows) break;
			Thread.sleep(20);
		}
		assertEquals(rows, list.getChildCount());
		return list;
	}

	@Test
	public void folderOpensLaunchesClosesAndIsRenamed() throws Exception {
		Host.start();
		// With checks on, a start that no installed activity can answer throws instead of being
		// queued.
		mApp.checkActivities(true);
		ComponentName notes = Host.install("com.example.notes", "Notes", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
		UserFolderItem folder = new UserFolderItem();
		folder.Title = "Work";
		View shortcut = Host.place(folder, 0, 3);
		BaseItem placed = (BaseItem) shortcut.getTag();
		assertEquals("Work", ((TextView) shortcut).getText().toString());
		assertNotNull(((TextView) shortcut).getCompoundDrawables()[1]);
		ApplicationItem app = Host.application(notes, "Notes");
		app.setLaunchIntent();
		app.Container = BaseItem.ContainerType.Folder;
		// Filed under the placed folder's Id, this item is what that folder's list must show.
		app.SubContainer = placed.Id;
		GDE.getActiveInstance().getItemFacade().insertItem(app);

		shortcut.performClick();
		AbsListView list = content(1);
		assertEquals("Notes", ((TextView) list.getChildAt(0)).getText().toString());
		Host.click(list, 0);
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
		// Each dialog is built from the intent the previous step started, as the launcher would
		// receive it.
		ActivityController<DialogContext> contextDialog = Robolectric.buildActivity(DialogContext.class, context).setup();
		contextDialog.get().findViewById(R.id.btnProperties).performClick();
		Intent properties = mApp.getNextStartedActivity();
		assertEquals(DialogProperties.class.getName(), properties.getComponent().getClassName());
		DialogProperties dialog = Robolectric.buildActivity(DialogProperties.class, properties).setup().get();
		EditText title = dialog.findViewById(R.id.txtTitle);
		assertEquals("Work", title.getText().toString());
		title.setText("Projects");
		dialog.findViewById(R.id.btnSave).performClick();
		// A second of clock lets the delayed save run; settling then lets the desktop rebuild the
		// renamed shortcut.
		Host.idle(1000);
		Host.settle();

		assertTrue(dialog.isFinishing());
		assertEquals("Projects", ((TextView) Host.viewOf(placed)).getText().toString());
		String saved = null;
		// A new ItemDatabase reads the stored rows directly, so the title is checked where it is
		// saved; saved stays null if no row has the folder's Id.
		for (BaseItem item : new ItemDatabase().getItems()) if (item.Id == placed.Id) saved = item.Title;
		assertEquals("Projects", saved);
	}

	/**
	 * The folder's loader is held where it logs the live folder it skips while an application is
	 * filed into the folder: the open grid must not change under the UI thread, and the loader must
	 * still finish.
	 */
	@Test
	public void folderFillsWhileItemsChangeDuringItsLoad() throws Exception {
		Host.start();
		View shortcut = Host.place(new UserFolderItem(), 0, 3);
		int folder = ((BaseItem) shortcut.getTag()).Id;
		ApplicationItem app = Host.application(new ComponentName("com.example.notes", "com.example.notes.Main"), "Notes");
		app.Container = BaseItem.ContainerType.Folder;
		app.SubContainer = folder;
		GDE.getActiveInstance().getItemFacade().insertItem(app);
		// A live folder and a second user folder give the loader more items to pass; the line it
		// logs for the live folder is where it is held.
		LiveFolderItem live = new LiveFolderItem();
		live.Uri = Uri.parse("content://com.example.notes.live/notes");
		GDE.getActiveInstance().getItemFacade().insertItem(live);
		GDE.getActiveInstance().getItemFacade().insertItem(new UserFolderItem());
		// held opens when the loader reaches that line and go lets it continue; both waits time
		// out after ten seconds, so a missing line cannot hang the test.
		CountDownLatch held = new CountDownLatch(1), go = new CountDownLatch(1);
		PrintStream log = ShadowLog.stream;
		// Only a LiveFolderItem line on the thread named Applications Loader blocks; every other
		// log line is dropped.
		ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
			@Override
			public void println(String line) {
				if (!line.contains("LiveFolderItem") || !Thread.currentThread().getName().equals("Applications Loader")) return;
				held.countDown();
				try {
					go.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
		};
		try {
			shortcut.performClick();
			// Fails if the loader never logs the live folder within ten seconds.
			assertTrue(held.await(10, TimeUnit.SECONDS));
			AbsListView list = Host.views().getDesktop().getOpenFolder().findViewById(R.id.folder_content);
			// While the loader is held, the open list's adapter must still be empty.
			assertEquals(0, list.getAdapter().getCount());
			// The same item is inserted again mid-load; after release, the folder must still show
			// exactly one row.
			GDE.getActiveInstance().getItemFacade().insertItem(app);
		} finally {
			// Done in finally so that a failed assert still frees the loader thread and restores
			// the original log stream.
			go.countDown();
			ShadowLog.stream = log;
		}
		content(1);
	}

	/** The live folder's provider; it keeps the last cursor it gave out. */
	public static class LiveProvider extends StubProvider {
		static Cursor sLast;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return sLast = super.query(uri, projection, selection, selectionArgs, sortOrder);
		}
	}

	@Test
	public void liveFolderListsProviderRowsAndStartsTheirIntents() throws Exception {
		Robolectric.setupContentProvider(LiveProvider.class, "com.example.notes.live");
		String rows = "content://com.example.notes.live/notes";
		Intent note = new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.example.notes/note/7"));
		// Row one carries its own intent and row two has none, so clicking row two is expected to
		// start the folder's base URI with the row id appended, here note/2.
		Host.insert(rows, LiveFolders.NAME, "Shopping", LiveFolders.DESCRIPTION, "", LiveFolders.INTENT, note.toUri(0));
		Host.insert(rows, LiveFolders.NAME, "Ideas", LiveFolders.DESCRIPTION, "", LiveFolders.INTENT, null);
		Host.start();
		LiveFolderItem folder = new LiveFolderItem();
		folder.Title = "Live notes";
		folder.Uri = Uri.parse(rows);
		folder.DisplayMode = LiveFolders.DISPLAY_MODE_LIST;
		folder.LaunchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.example.notes/note"));

		View shortcut = Host.place(folder, 0, 3);
		assertEquals("Live notes", ((TextView) shortcut).getText().toString());
		assertNotNull(((TextView) shortcut).getCompoundDrawables()[1]);
		shortcut.performClick();
		AbsListView list = content(2);
		// In list mode each row holds its name in TextViewMenuTitle; row 1 is Ideas, in insert
		// order.
		TextView name = list.getChildAt(1).findViewById(R.id.TextViewMenuTitle);
		assertEquals("Ideas", name.getText().toString());

		Host.click(list, 0);
		assertEquals(note.getData(), mApp.getNextStartedActivity().getData());
		Host.click(list, 1);
		assertEquals(Uri.parse("content://com.example.notes/note/2"), mApp.getNextStartedActivity().getData());

		// Closed while its rows are on their way, the folder still closes their cursor.
		Host.views().getDesktop().getOpenFolder().findViewById(R.id.folder_close).performClick();
		shortcut.performClick();
		// The latch runs after any tasks queued before it on the serial executor, so a queued load
		// has run while the main looper has not yet delivered its result.
		CountDownLatch queried = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(queried::countDown);
		assertTrue(queried.await(10, TimeUnit.SECONDS));
		Host.views().getDesktop().getOpenFolder().findViewById(R.id.folder_close).performClick();
		Host.settle();
		// The provider's last cursor must be closed even though the folder was closed before
		// receiving it.
		assertTrue(LiveProvider.sLast.isClosed());

		// A folder whose provider is gone opens empty.
		LiveFolderItem gone = new LiveFolderItem();
		// No provider answers this authority; content(0) expects the grid to stay empty.
		gone.Uri = Uri.parse("content://com.example.gone/notes");
		gone.DisplayMode = LiveFolders.DISPLAY_MODE_GRID;
		Host.place(gone, 0, 3).performClick();
		content(0);
	}
}
