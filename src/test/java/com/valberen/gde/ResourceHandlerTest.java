/*
 * Checks how a resource handler tells its listeners of changes. A recorder notes each call as
 * handler name, state and data source, and keeps the last data passed. The item handler must
 * report the end of its load and one notifying Add, and must stop once the recorder unregisters.
 * The theme handler, once created, must answer a new listener at once with an empty data source
 * name and null data.
 */
package com.valberen.gde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.valberen.gde.data.types.BaseItem;
import com.valberen.gde.data.types.UserFolderItem;
import com.valberen.gde.resources.ItemHandler;
import com.valberen.gde.resources.ResourceData;
import com.valberen.gde.resources.ResourceHandler;
import com.valberen.gde.resources.ResourceListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResourceHandlerTest {
	private static class Recorder implements ResourceListener {
		final List<String> mCalls = new ArrayList<>();
		ResourceData<?> mData;

		@Override
		public void onResourceChanged(String HandlerName, int ChangedState, String DataSource, ResourceData<?> Data) {
			mCalls.add(HandlerName + " " + ChangedState + " " + DataSource);
			mData = Data;
		}

		@Override
		public String getListenerIdentity() {
			// Adding hashCode gives each recorder instance its own identity string.
			return "Recorder" + hashCode();
		}
	}

	@Test
	public void listenersHearEachChangeWithItsDataSourceUntilTheyUnregister() {
		ResourceHandler items = GDEApplication.getInstance().getResourceHandler(ResourceHandler.ITEM_HANDLER);
		@SuppressWarnings("unchecked")
		ResourceData<BaseItem> data = items.getData(ItemHandler.DATASOURCE_ITEMS);
		Recorder listener = new Recorder();
		items.registerListener(listener);
		// Nothing is sent while loading; the loader's end and a notifying Add are.
		items.onCreate();
		Host.settle();
		// true makes this Add notify. The Add after unregistering must not reach the recorder, so
		// only two entries are recorded.
		data.Add(new UserFolderItem(), true);
		items.unregisterListener(listener);
		data.Add(new UserFolderItem(), true);
		assertEquals(List.of("ItemHandler 0 Items", "ItemHandler 0 Items"), listener.mCalls);
		// The data handed to the listener is the handler's own data source object.
		assertSame(data, listener.mData);

		// A loaded handler answers a new listener at once; one without data sources names none.
		ResourceHandler themes = GDEApplication.getInstance().getResourceHandler(ResourceHandler.THEME_HANDLER);
		themes.onCreate();
		Recorder late = new Recorder();
		themes.registerListener(late);
		assertEquals(List.of("ThemeHandler 0 "), late.mCalls);
		assertNull(late.mData);
	}
}
