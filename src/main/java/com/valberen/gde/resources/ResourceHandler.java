/*
 * Base for named handlers that own named data sources, a list of listeners and a LOADING/LOADED
 * state. Subclasses register sources with addData, change state with setState and call
 * notifyListeners. Each listener then gets one onResourceChanged call per data source, or a single
 * call with an empty source name and null data when no source is registered. onCreate, onReload
 * and unregisterActivity do nothing here, while onDestroy drops every listener.
 */
package com.valberen.gde.resources;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class ResourceHandler
{
	public static final String APPLICATION_HANDLER = "ApplicationHandler";
	public static final String ITEM_HANDLER = "ItemHandler";
	public static final String ICON_HANDLER = "IconHandler";
	public static final String THEME_HANDLER = "ThemeHandler";
	
	public static final int LOADING = 1;
	public static final int LOADED = 0;
	
	public static final int ITEM_REMOVED = 2;
	public static final int ITEM_ADDED = 2;
	public static final int ITEM_UPDATED = 2;
	private boolean mDirty = false;
	private String mHandlerName;
	/**
	 * Starts as LOADING, so listeners registered before the first load get no immediate callback.
	 */
	private int mState = LOADING;
	
	//Here are all the listeners who listen to changes in this handler's data
	private ArrayList<ResourceListener> mListeners = new ArrayList<ResourceListener>();
	//Here are all the data sources
	private HashMap<String,ResourceData> mData = new HashMap<String,ResourceData>();
		
	public ResourceHandler(String HandlerName)
	{
		mHandlerName = HandlerName;
	}
	
	@SuppressWarnings("rawtypes")
	public ResourceData getData(String DataSource)
	{
		return mData.get(DataSource);
	}
	
	/**
	 * Sources are keyed by name, so adding one with an existing name replaces the earlier source.
	 */
	public void addData(ResourceData Data)
	{
		mData.put(Data.getName(), Data);
	}
	
	public String getName()
	{
		return mHandlerName;
	}
	
	public void onCreate()
	{
		
	}
	
	public void onDestroy()
	{
		unregisterListeners();
	}
	
	public void onReload(boolean Recreate)
	{
		
	}
	
	public void registerListener(ResourceListener Listener)
	{
		mListeners.add(Listener);
		
		//If the handler is already loaded, send notification
		if(mState == LOADED)
		{
			if(mData.values().size() > 0)
				for(@SuppressWarnings("rawtypes") ResourceData data : mData.values())
					Listener.onResourceChanged(mHandlerName, mState, data.getName(), data);
			else
				Listener.onResourceChanged(mHandlerName, mState, "", null);
		}
	}
	
	public void unregisterListener(ResourceListener Listener)
	{
		// Identities match case-insensitively, and only the first match is removed; the break
		// keeps the cached size from being used after a removal.
		int listeners = mListeners.size();
		
		for(int i = 0;i < listeners;i++)
		{
			if(mListeners.get(i).getListenerIdentity().equalsIgnoreCase(Listener.getListenerIdentity()))
			{
				mListeners.remove(i);
				break;
			}
		}
	}
	
	public void unregisterListeners()
	{
		mListeners.clear();
	}
	
	public void unregisterActivity()
	{
		
	}
	
	public void notifyListeners()
	{
		for(ResourceListener listener : mListeners)
		{
			// Example: two listeners and three sources give six callbacks, delivered listener by
			// listener.
			if(mData.values().size() > 0)
				for(@SuppressWarnings("rawtypes") ResourceData data : mData.values())
					listener.onResourceChanged(mHandlerName, mState, data.getName(), data);
			else
				listener.onResourceChanged(mHandlerName, mState, "", null);
		}
	}
	
	public ArrayList<ResourceListener> getListeners()
	{
		return mListeners;
	}
	
	public int getState()
	{
		return mState;
	}
	
	public boolean isDirty()
	{
		return mDirty;
	}
	
	protected void setState(int State)
	{
		mState = State;
	}
}
