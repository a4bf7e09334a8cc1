/*
 * Base for a named data source owned by a ResourceHandler. Every operation is a default for
 * subclasses to override: Add returns the item unchanged, the boolean operations return false, Get
 * and GetReference return null, and Sort does nothing. notifyListeners forwards to the owning
 * handler's listeners.
 */
package com.valberen.gde.resources;

import java.util.ArrayList;
import java.util.Comparator;

public abstract class ResourceData<T>
{
	private String mName;
	private ResourceHandler mHandler;
	
	public ResourceData(String Name,ResourceHandler Handler)
	{
		mHandler = Handler;
		mName = Name;
	}
	
	public String getName()
	{
		return mName;
	}
	
	public T Add(T Item,boolean NotifyListener)
	{
		return Item;
	}
	
	public boolean AddAll(ArrayList<T> Items, boolean NotifyListener)
	{
		return false;
	}
	
	public boolean Remove(T Item, boolean NotifyListener)
	{
		return false;
	}
	
	public boolean RemoveAll(boolean NotifyListener)
	{
		return false;
	}
	
	public boolean Update(T Item, boolean NotifyListener)
	{
		return false;
	}

	public ArrayList<T> Get()
	{
		return null;
	}
	
	public Object GetReference()
	{
		return null;
	}
	
	public T Get(Object Identifier)
	{
		return null;
	}
	
	public void Sort(Comparator<T> Comparator)
	{
		
	}
	
	/**
	 * With a null handler, notification does nothing.
	 */
	protected void notifyListeners()
	{
		if(mHandler != null)
			mHandler.notifyListeners();
	}
	
	public ResourceHandler getResourceHandler()
	{
		return mHandler;
	}
}
