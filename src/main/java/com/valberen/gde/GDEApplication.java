package com.valberen.gde;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.util.Log;

import com.valberen.gde.data.types.BaseItem;
import com.valberen.gde.data.types.GDEWidgets.GDEWidgetManager;
import com.valberen.gde.gui.elements.GDEAppWidgetHost;
import com.valberen.gde.resources.ApplicationHandler;
import com.valberen.gde.resources.IconHandler;
import com.valberen.gde.resources.ItemHandler;
import com.valberen.gde.resources.ResourceHandler;
import com.valberen.gde.resources.ThemeHandler;
import com.valberen.gde.settings.Settings;

import dalvik.system.VMRuntime;

import java.util.HashMap;

public class GDEApplication extends Application {

	public static String LOG_TAG = "GDEApplication";

	/**
	 * Host id passed to GDEAppWidgetHost; widgets bound under this id belong to this host.
	 */
	final private int APPWIDGET_HOST_ID = 0x80;

	/**
	 * Set in onCreate and cleared in onTerminate; getInstance() returns null outside that window.
	 */
	private static GDEApplication ACTIVE_INSTANCE	= null;

	private Settings		mSettings;

	private AppWidgetManager	mAppWidgetManager;
	private GDEAppWidgetHost	mAppWidgetHost;
	private GDEWidgetManager	mGDEWidgetManager;

	private HashMap<String, ResourceHandler> mResourceHandlers = new HashMap<String, ResourceHandler>();

	// Item the current context menu was opened for
	private BaseItem		mContextItem;

	@Override
	public void onCreate() {
		
		// Raise the minimum heap size
		VMRuntime.getRuntime().setMinimumHeapSize(12 * 1024 * 1024);

		// The VM heap floor is raised before super.onCreate() so the larger minimum is already in
		// place when the rest of startup allocates.
		super.onCreate();

		// Remember active instance
		ACTIVE_INSTANCE = this;

		// Initialize settings
		mSettings = new Settings();
		// Settings are loaded before anything else is built, so later setup can read them.
		mSettings.Load();

		// Create initial GDE widget manager
		mGDEWidgetManager = new GDEWidgetManager();

		// Initialize the AppWidgetManager instance
		mAppWidgetManager = AppWidgetManager.getInstance(this);

		// Initialize the widget host
		mAppWidgetHost = new GDEAppWidgetHost(this, APPWIDGET_HOST_ID);

		// Add all ResourceHandlers
		mResourceHandlers.put("ThemeHandler", new ThemeHandler("ThemeHandler"));
		mResourceHandlers.put("IconHandler", new IconHandler("IconHandler"));
		mResourceHandlers.put("ItemHandler", new ItemHandler("ItemHandler"));
		mResourceHandlers.put("ApplicationHandler", new ApplicationHandler("ApplicationHandler"));

		Log.d(LOG_TAG, "GDEApplication created");
	}

	/**
	 * Handlers are created in onCreate but only get their onCreate here, once an activity
	 * registers; calling this twice notifies every handler twice.
	 */
	public void registerActivity () {
		// Notify all available ResourceHandlers
		for(ResourceHandler rh : mResourceHandlers.values()) {
			rh.onCreate();
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();

		// Stop all ResourceHandlers
		for(ResourceHandler rh : mResourceHandlers.values()) {
			rh.onDestroy();
		}

		// Remove active instance
		ACTIVE_INSTANCE = null;

		Log.d(LOG_TAG, "GDEApplication terminated");
	}

	/**
	 * Each handler drops its listeners before its activity reference.
	 */
	public void unregisterActivity () {
		Log.d(LOG_TAG, "Unregister current activity");

		for(ResourceHandler rh : mResourceHandlers.values()) {
			rh.unregisterListeners();
			rh.unregisterActivity();
		}
	}

	/**
	 * Keys are the handler names given in onCreate, e.g. "IconHandler"; any other name returns
	 * null.
	 */
	public ResourceHandler getResourceHandler (String name) {
		return mResourceHandlers.get(name);
	}

	public static GDEApplication getInstance() {
		return ACTIVE_INSTANCE;
	}

	public Settings getSettings() {
		return mSettings;
	}

	/**
	 * Get the AppWidgetHost instance stored in the application class
	 * 
	 * @return AppWidgetHost
	 */
	public GDEAppWidgetHost getAppWidgetHost() {
		return mAppWidgetHost;
	}
	
	/**
	 * Get the AppWidgetManager instance stored in the application class
	 * 
	 * @return AppWidgetManager
	 */
	public AppWidgetManager getAppWidgetManager() {
		return mAppWidgetManager;
	}

	public GDEWidgetManager getGDEWidgetManager () {
		return mGDEWidgetManager;
	}

	/**
	 * Holds the item until it is replaced; nothing here clears it when the menu closes.
	 */
	public void setContextItem (BaseItem item) {
		mContextItem = item;
	}

	public BaseItem getContextItem () {
		return mContextItem;
	}
}
