/*
 * Wraps the item map of the handler registered as "ItemHandler". Reads go to the map reference
 * fetched once at construction, while inserts, updates and removals go through that handler's
 * items data source with false as the second argument. Container queries filter the map and sort
 * the result with ItemHandler.SORTINDEX_ORDER. Load registers the facade as a listener, and each
 * reported change makes the active instance's view controller reload its data.
 */
package com.valberen.gde.data;

import android.text.TextUtils;
import android.util.Log;

import com.valberen.gde.GDE;
import com.valberen.gde.GDEApplication;
import com.valberen.gde.controllers.Controller;
import com.valberen.gde.controllers.ViewController;
import com.valberen.gde.data.types.AppWidgetItem;
import com.valberen.gde.data.types.ApplicationItem;
import com.valberen.gde.data.types.BaseItem;
import com.valberen.gde.data.types.BaseItem.ContainerType;
import com.valberen.gde.generic.BaseFacade;
import com.valberen.gde.resources.ItemHandler;
import com.valberen.gde.resources.ResourceData;
import com.valberen.gde.resources.ResourceHandler;
import com.valberen.gde.resources.ResourceListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ItemFacade extends BaseFacade implements ResourceListener {
	private HashMap<Integer, BaseItem> mItems;
	private ResourceHandler mItemHandler;
	
	public ItemFacade() {
		mItemHandler = GDEApplication.getInstance().getResourceHandler("ItemHandler");
		// The object returned by GetReference is stored and reused by every read method without
		// being fetched again, so reads see later changes only if the handler alters this same
		// map.
		mItems = (HashMap<Integer, BaseItem>) mItemHandler.getData(ItemHandler.DATASOURCE_ITEMS).GetReference();
	}
	
	public void Load() {
		mItemHandler.registerListener(this);
	}
	
	public HashMap<Integer, BaseItem> getItems() {
		return mItems;
	}
	
	/**
	 * Builds a new list on each call, so callers may reorder it without touching the map; a
	 * container with no items gives an empty list.
	 */
	public ArrayList<BaseItem> getItems(ContainerType container) {
		ArrayList<BaseItem> ContainerItems = new ArrayList<BaseItem>();
		
		for (BaseItem item : mItems.values()) {
			if (item.Container == container) ContainerItems.add(item);
		}
		
        Collections.sort(ContainerItems, ItemHandler.SORTINDEX_ORDER);
		
		return ContainerItems;		
	}
	
	public ArrayList<BaseItem> getItems(ContainerType container, int subcontainer) {
		ArrayList<BaseItem> ContainerItems = new ArrayList<BaseItem>();
		
		for (BaseItem item : mItems.values()) {
			// Both the container and the subcontainer number must match; for example, Desktop with
			// 2 selects only items on that one desktop subcontainer.
			if (item.Container == container && item.SubContainer == subcontainer) ContainerItems.add(item);
		}
		
        Collections.sort(ContainerItems, ItemHandler.SORTINDEX_ORDER);
        
		return ContainerItems;		
	}
	
	public BaseItem getItem(int itemId) {
		return mItems.get(itemId);
	}
	
	public void removeItem(String Package) {
		// Iterates over a copy of the values because each removal goes through the handler while
		// the loop is still running.
		for (BaseItem item : new ArrayList<BaseItem>(mItems.values())) {
			// TextUtils.equals treats two nulls as equal, so a null Package also removes items
			// whose PackageName is null.
			if (item instanceof ApplicationItem) if (TextUtils.equals(((ApplicationItem)item).PackageName, Package)) removeItem(item);
			if (item instanceof AppWidgetItem) if (TextUtils.equals(((AppWidgetItem)item).PackageName, Package)) removeItem(item);
		}
	}
	
	public void removeItem(BaseItem item) {
		mItemHandler.getData(ItemHandler.DATASOURCE_ITEMS).Remove(item, false);
	}

	public BaseItem insertItem(BaseItem item) {
		return (BaseItem) mItemHandler.getData(ItemHandler.DATASOURCE_ITEMS).Add(item, false);
	}

	public void updateItem(BaseItem item) {
		mItemHandler.getData(ItemHandler.DATASOURCE_ITEMS).Update(item, false);
	}	
		
	public void requestReload() {
		if (mItemHandler != null)
			mItemHandler.onReload(true);
	}
	
	@Override
	public String getListenerIdentity() {
		return this.getClass().getSimpleName();
	}

	@Override
	public void onResourceChanged(String HandlerName, int ChangedState, String DataSource, ResourceData<?> Data) {
		Log.d("GDE","ItemHandler reported onResourceChanged");
		((ViewController) GDE.getActiveInstance().getController(Controller.VIEW_CONTROLLER)).loadData();
	}
}
