/*
 * Keeps items in an in-memory map keyed by item id, backed by an ItemDatabase, and exposes them as
 * the "Items" data source of a ResourceHandler. Loading runs on a background task. StartItemLoader
 * sets the state to LOADING, clears the map and launches ItemLoader. ItemLoader reads all items
 * from the database off the main thread. On completion it marks the handler LOADED, adds each item
 * without per-item notifications and notifies listeners once. ItemData's Add, Update and Remove
 * write both the map and the database. unregisterActivity detaches icon callbacks and widget host
 * views from the items.
 */
package com.valberen.gde.resources;

import android.graphics.drawable.BitmapDrawable;
import android.os.Process;

import com.valberen.gde.GDEApplication;
import com.valberen.gde.data.db.ItemDatabase;
import com.valberen.gde.data.types.AppWidgetItem;
import com.valberen.gde.data.types.BaseItem;
import com.valberen.gde.data.types.GDEWidgetItem;
import com.valberen.gde.generic.BackgroundTask;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public class ItemHandler extends ResourceHandler
{
	public static String DATASOURCE_ITEMS = "Items";
	private ItemLoader mItemLoader;
	private ItemDatabase mItemDatabase = new ItemDatabase();
	private ItemData mItemData = new ItemData(DATASOURCE_ITEMS,this);
	
	/**
	 * Case-insensitive alphabetical order by Title; the first item's Title must be non-null for
	 * compareToIgnoreCase to be called.
	 */
	public static final Comparator<BaseItem> TITLE_ORDER = new Comparator<BaseItem>()
		    {
			@Override
			public int compare(BaseItem e1, BaseItem e2) {
				return e1.Title.compareToIgnoreCase(e2.Title);
			}
		    };
	
	/**
	 * Ascending order by SortOrder, using that field's own compareTo.
	 */
	public static final Comparator<BaseItem> SORTINDEX_ORDER = new Comparator<BaseItem>()
	{
		@Override
		public int compare(BaseItem e1, BaseItem e2) {
			return e1.SortOrder.compareTo(e2.SortOrder);
		}
	};

	
	/**
	 * Registers the single ItemData source at construction, so getData(DATASOURCE_ITEMS) resolves
	 * before any loader is created.
	 */
	public ItemHandler(String HandlerName)
	{
		super(HandlerName);
		
		addData(mItemData);
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
				
		//Start the loading of the items
		if(getState() != LOADED)
		{
			StopItemLoader();
			StartItemLoader();
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		StopItemLoader();
	}
	
	/**
	 * Restarts the loader whatever Recreate is, so items are cleared and read again from the
	 * database.
	 */
	@Override
	public void onReload(boolean Recreate)
	{
		super.onReload(Recreate);
		
		StopItemLoader();
		StartItemLoader();
	}
	
	@Override
	public void unregisterActivity()
	{
		super.unregisterActivity();
		
		// Get returns a new list of the map's values, so this loop iterates a snapshot rather than
		// the map itself.
		ArrayList<BaseItem> Items = mItemData.Get();
		Iterator<BaseItem> it = Items.iterator();
		while(it.hasNext())
		{
			BaseItem item = it.next();
			// Clearing the drawable callback drops the icon's reference back to the view it was
			// last drawn in.
			if(item.Icon != null && item.Icon.Bitmap instanceof BitmapDrawable)
			{
				((BitmapDrawable)item.Icon.Bitmap).setCallback(null);
			}
			
			if(item instanceof AppWidgetItem)
			{
				AppWidgetItem wItem = ((AppWidgetItem)item);
				wItem.hostView = null;
			}
			
			// GDE widget host views get onDestroy before the reference is dropped; app widget host
			// views are only set to null.
			if(item instanceof GDEWidgetItem)
			{
				GDEWidgetItem wItem = ((GDEWidgetItem)item);
				if(wItem.hostView != null)
					wItem.hostView.onDestroy();
				
				wItem.hostView = null;
			}
		}
	}
		
	/**
	 * Map from item Id to item; new items get their Id from the database insert.
	 */
	public class ItemData extends ResourceData<BaseItem>
	{
		private HashMap<Integer,BaseItem> mData = new HashMap<Integer,BaseItem>();
		
		public ItemData(String Name, ResourceHandler Handler)
		{
			super(Name,Handler);
		}
		
		@Override
		public BaseItem Add(BaseItem Item, boolean NotifyListener)
		{
			BaseItem retVal = null;
			
			//If this is a new items
			if(Item.Id == 0)
			{
				retVal = mItemDatabase.insertItem(Item);
				mData.put(retVal.Id, retVal);
			}
			else
			{
				//Its an existing item
				retVal = Item;
				mData.put(retVal.Id, retVal);
			}
			
			if(NotifyListener)
				notifyListeners();
			
			return retVal;
		}
		
		@Override
		public ArrayList<BaseItem> Get()
		{
			return new ArrayList<BaseItem>(mData.values());
		}
		
		@Override
		public Object GetReference()
		{
			return mData;
		}
		
		/**
		 * The map is keyed by Integer, so the identifier must be an Integer to match; for example,
		 * a Long 5L finds nothing.
		 */
		@Override
		public BaseItem Get(Object Identifier)
		{
			return mData.get(Identifier);
		}
		
		@Override
		public boolean Remove(BaseItem Item, boolean NotifyListener)
		{		
			//If its a widget remove the widget id from the app widgethost
			if(Item instanceof AppWidgetItem)
			{
				GDEApplication.getInstance().getAppWidgetHost().deleteAppWidgetId(((AppWidgetItem)Item).WidgetId);
			}
			
			//Delete it from the item list
			mData.remove(Item.Id);
			mItemDatabase.removeItem(Item);
			
			if(NotifyListener)
				notifyListeners();
			
			return true;
		}
		
		@Override
		public boolean Update(BaseItem Item, boolean NotifyListener)
		{	
			//Update the item data
			mData.remove(Item.Id);
			mData.put(Item.Id, Item);
			mItemDatabase.updateItem(Item);
			
			if(NotifyListener)
				notifyListeners();
			
			return true;
		}
		
		@Override
		public boolean RemoveAll(boolean NotifyListener)
		{
			// Clears only the in-memory map; database rows are kept and NotifyListener is not
			// consulted.
			mData.clear();
			
			return true;
		}
	}
	
	/**
	 * Cancels the loader only while it is running; a finished or never-started loader is left as
	 * is.
	 */
	public void StopItemLoader()
	{
		if(mItemLoader != null)
			if(mItemLoader.getStatus() == BackgroundTask.Status.RUNNING)
				mItemLoader.cancel(true);
	}
	
	public void StartItemLoader()
	{
		// Marks the handler loading and empties the map so reloaded items do not mix with old
		// ones. The task is kept so that StopItemLoader can cancel it.
		setState(ItemHandler.LOADING);
		
		getData(DATASOURCE_ITEMS).RemoveAll(false);
		mItemLoader = (ItemLoader)new ItemLoader(this).execute();
	}
	
	private class ItemLoader extends BackgroundTask<Void,Void,ArrayList<BaseItem>>
	{
		private ResourceHandler mHandler;
		private ResourceData<BaseItem> mData;
		
		public ItemLoader(ResourceHandler Handler)
		{
			mHandler = Handler;
			// Resolves the data source once, at construction; ItemHandler registers it in its own
			// constructor.
			mData = mHandler.getData(DATASOURCE_ITEMS);
		}
				
		@Override
		protected void onPostExecute(ArrayList<BaseItem> result)
		{
			super.onPostExecute(result);
			
			//Update the handler state
			mHandler.setState(LOADED);
			
			//Add the items to the data structure
			Iterator<BaseItem> it = result.iterator();
			
			while(it.hasNext())
			{
				// Passing false suppresses per-item notifications. Items with a nonzero Id are put
				// as they are; an Id of 0 would go through a database insert.
				mData.Add(it.next(),false);
			}
						
			//And Tell the world about it
			mHandler.notifyListeners();
		}
		
		@Override
		protected ArrayList<BaseItem> doInBackground(Void... params)
		{
			Process.setThreadPriority(1);
			// Runs on the worker thread; the returned list is handed to onPostExecute on
			// completion.
			return mItemDatabase.getItems();
		}
	}
}
