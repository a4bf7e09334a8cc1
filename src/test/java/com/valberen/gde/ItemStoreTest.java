/*
 * Exercises the item data source of the item handler and the database under it. Items of each
 * stored kind are added and compared column by column with what comes back, then updates, removals
 * and a full reload are checked against the stored rows. Both tests use the handler and data
 * source fetched from the application, and both expect four items from the first run to be present
 * already, so new ids start at 5. columns() is the one comparison used throughout, which keeps
 * icon bytes out of every equality check.
 */
package com.valberen.gde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.valberen.gde.data.types.AppWidgetItem;
import com.valberen.gde.data.types.ApplicationItem;
import com.valberen.gde.data.types.BaseItem;
import com.valberen.gde.data.types.BaseItem.ContainerType;
import com.valberen.gde.data.types.BaseItem.IconType;
import com.valberen.gde.data.types.GDEWidgetItem;
import com.valberen.gde.data.types.LiveFolderItem;
import com.valberen.gde.data.types.UserFolderItem;
import com.valberen.gde.gui.graphics.ThumbnailDrawable;
import com.valberen.gde.resources.ItemHandler;
import com.valberen.gde.resources.ResourceData;
import com.valberen.gde.resources.ResourceHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The "Items" data source of ItemHandler and the database under it. */
@RunWith(RobolectricTestRunner.class)
public class ItemStoreTest {
	/**
	 * The handler comes from the application instance, so each test works on whatever that handler
	 * already holds.
	 */
	private final ResourceHandler mHandler = GDEApplication.getInstance().getResourceHandler(ResourceHandler.ITEM_HANDLER);
	/**
	 * getData gives data of an unknown item type; the cast lets every entry be used as a BaseItem.
	 */
	@SuppressWarnings("unchecked")
	private final ResourceData<BaseItem> mItems = mHandler.getData(ItemHandler.DATASOURCE_ITEMS);

	/** Every column an item writes, the icon BLOB left out (byte arrays compare by reference). */
	private static ContentValues columns(BaseItem item) {
		ContentValues values = new ContentValues();
		// toContentValues fills in what the item's database row would hold.
		item.toContentValues(values);
		// Without this removal, two icons with equal bytes would still compare unequal as
		// different array objects.
		values.remove("icon");
		return values;
	}

	/**
	 * Native graphics mode makes the bitmap hold real pixels, so the red pixel read back after the
	 * round trip is the one written.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void newItemsOfEveryKindGetAFreshIdAndComeBackAsWritten() {
		ApplicationItem app = new ApplicationItem();
		app.Title = "Mail";
		app.PackageName = "com.example.mail";
		app.ActivityName = "com.example.mail.Inbox";
		app.Icon.Type = IconType.Default;
		app.setLaunchIntent();
		app.Container = ContainerType.Toolstrip;
		app.SortOrder = 3;
		// A shortcut as GDE.addShortcut makes it: its own intent and a bitmap icon kept as a BLOB.
		Bitmap red = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		// eraseColor fills every pixel, so any pixel read later, such as 8,8, must be red.
		red.eraseColor(Color.RED);
		ApplicationItem shortcut = new ApplicationItem();
		shortcut.Title = "Map";
		shortcut.LaunchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:52,4"));
		shortcut.Icon.Type = IconType.Bitmap;
		shortcut.Icon.Bitmap = new ThumbnailDrawable(red, "newItem");
		shortcut.Dimensions.CellX = 3;
		shortcut.Dimensions.CellY = 2;
		shortcut.SubContainer = 4;
		UserFolderItem folder = new UserFolderItem();
		folder.Title = "Games";
		folder.Dimensions.SpanX = 2;
		LiveFolderItem live = new LiveFolderItem();
		live.Title = "Starred";
		live.Uri = Uri.parse("content://contacts/starred");
		live.DisplayMode = 2;
		live.LaunchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("content://contacts/people"));
		live.Icon.Type = IconType.Resource;
		live.Icon.Package = "com.example.contacts";
		live.Icon.Resource = "com.example.contacts:drawable/star";
		AppWidgetItem widget = new AppWidgetItem(7);
		widget.PackageName = "com.example.weather";
		widget.Dimensions.SpanY = 2;
		GDEWidgetItem dock = new GDEWidgetItem();
		dock.Title = "AppDock";
		dock.Container = ContainerType.Menu;

		Set<Integer> ids = new HashSet<>();
		for (BaseItem item : List.of(app, shortcut, folder, live, widget, dock)) {
			// Add returns the item as the list now holds it. It must be of the same class, write
			// the same columns and be the object Get returns for its new Id.
			BaseItem back = mItems.Add(item, false);
			assertEquals(item.getClass(), back.getClass());
			assertEquals(columns(item), columns(back));
			assertSame(back, mItems.Get(back.Id));
			// The set keeps only distinct ids, so six items must give six different values to
			// match the expected set.
			ids.add(back.Id);
		}
		// The first run stored four items (ids 1 to 4); new rows follow them.
		assertEquals(Set.of(5, 6, 7, 8, 9, 10), ids);

		// The shortcut has no package or activity name, and its identifier is expected to be the
		// class name followed by its id.
		BaseItem back = mItems.Get(6);
		assertEquals("ApplicationItem6", ((ApplicationItem) back).getIdentifier());
		// The pixel at 8,8 of the loaded bitmap shows that the icon kept its image and not only
		// its type.
		assertEquals(Color.RED, ((ThumbnailDrawable) back.Icon.Bitmap).getBitmap().getPixel(8, 8));
	}

	@Test
	public void updatesAndRemovalsReachTheDatabaseAndAReloadReadsThemBack() {
		// inFolder and docked point at folder and dock through SubContainer. That link is what
		// lets them go when their holder is removed.
		BaseItem folder = mItems.Add(new UserFolderItem(), false);
		ApplicationItem inFolder = new ApplicationItem();
		inFolder.Container = ContainerType.Folder;
		inFolder.SubContainer = folder.Id;
		mItems.Add(inFolder, false);
		GDEWidgetItem dock = new GDEWidgetItem();
		dock.Title = "AppDock";
		// dock is replaced by the object Add returns, so its Id is set before docked refers to it.
		dock = (GDEWidgetItem) mItems.Add(dock, false);
		ApplicationItem docked = new ApplicationItem();
		docked.Container = ContainerType.Widget;
		docked.SubContainer = dock.Id;
		mItems.Add(docked, false);
		BaseItem kept = mItems.Add(new ApplicationItem(), false);
		kept.Title = "Renamed";
		kept.Dimensions.CellX = 3;
		// The new Title and CellX must come back after the reload, which the column comparison at
		// the end checks.
		mItems.Update(kept, false);
		// An item that already has an Id is only taken into the list; it is not stored again.
		ApplicationItem known = new ApplicationItem();
		known.Id = 99;
		// If 99 were stored, the reload would list it; the expected key set leaves it out.
		mItems.Add(known, false);
		// A live folder saved without a content URI (the picker gave none) loads back too.
		BaseItem live = mItems.Add(new LiveFolderItem(), false);
		// Removing a folder or a GDE widget also removes what it holds.
		mItems.Remove(folder, false);
		mItems.Remove(dock, false);

		// onReload rebuilds the list from the database, and settling lets the load finish before
		// the map is read.
		mHandler.onReload(false);
		Host.settle();

		@SuppressWarnings("unchecked")
		HashMap<Integer, BaseItem> loaded = (HashMap<Integer, BaseItem>) mItems.GetReference();
		// The expected keys are the four first-run items, kept and live. Id 99 and the four
		// removed items (folder, inFolder, dock and docked) are absent.
		assertEquals(Set.of(1, 2, 3, 4, kept.Id, live.Id), loaded.keySet());
		// The reload built new objects, so the matching columns can only have come from the
		// database.
		assertNotSame(kept, loaded.get(kept.Id));
		assertEquals(columns(kept), columns(loaded.get(kept.Id)));
	}
}
