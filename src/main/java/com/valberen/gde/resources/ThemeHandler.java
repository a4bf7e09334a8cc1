/*
 * Loads the selected theme and resolves drawables and colors by resource name, trying the theme's
 * package first and then the app's own package. StartThemeLoader builds a Theme from ThemeSettings
 * and picks its version by probing which intent action the theme package answers. It stores the
 * theme in the static SELECTED_THEME, loads it synchronously and reports LOADED to listeners.
 * Drawables can be cached in a static map of soft references and colors in a static map, both
 * shared by all instances. onReload unbinds and clears both caches before loading again;
 * unregisterActivity only detaches cached drawables from their views.
 */
package com.valberen.gde.resources;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.valberen.gde.GDEApplication;
import com.valberen.gde.gui.theming.Theme;
import com.valberen.gde.settings.ThemeSettings;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

public class ThemeHandler extends ResourceHandler
{
	/**
	 * Set by StartThemeLoader and read by getDrawable(String, Boolean) and getColor; the
	 * theme-package lookup in those methods needs it non-null.
	 */
	public static Theme SELECTED_THEME;
	public static String DATASOURCE_THEMES = "Themes";
	public static String THEME_VERSION_LOADED = "com.valberen.GDE.THEME.2";
	public static final String ThemeDefaultPackage = "com.valberen.gde";
	
	public final static String ThemePackageV1 = "com.valberen.GDE.THEME.1";
	public final static String ThemePackageV2 = "com.valberen.GDE.THEME.2";
		
	/**
	 * Soft references let the collector drop cached drawables under memory pressure; getCache then
	 * returns null and the drawable is loaded again.
	 */
	private final static HashMap<String, SoftReference<Drawable>> sThemeCache = new HashMap<String, SoftReference<Drawable>>();
	private final static HashMap<String,Integer> sThemeColors = new HashMap<String,Integer>();
	
	public ThemeHandler(String HandlerName)
	{
		super(HandlerName);
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		// Loads synchronously on the calling thread.
		if(getState() != LOADED)
			StartThemeLoader();	
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public void onReload(boolean Recreate)
	{
		super.onReload(Recreate);
		
		// Callbacks are cleared before the map is emptied, because afterwards the cached drawables
		// can no longer be reached through it.
		unbindCache();
		destroyCache();
	
		StartThemeLoader();
	}
	
	@Override
	public void unregisterActivity()
	{
		super.unregisterActivity();
		
		unbindCache();
	}
	
	static void destroyCache()
	{
		sThemeCache.clear();
		sThemeColors.clear();
	}
	
	static void unbindCache()
	{
		// Entries whose drawable has already been collected are skipped.
		for (SoftReference<Drawable> reference : sThemeCache.values())
		{
			Drawable drawable = reference.get();
			if (drawable != null)
				drawable.setCallback(null);
		}
	}
	
	static Drawable putCache(String cacheableName, Drawable drawable)
	{
		SoftReference<Drawable> reference = new SoftReference<Drawable>(
				drawable);
		sThemeCache.put(cacheableName, reference);
		// Reads the value back through the cache; the drawable parameter still holds a strong
		// reference, so this returns that same drawable.
		return getCache(cacheableName);
	}

	public static Drawable getCache(String cacheableName)
	{
		Drawable drawable = null;
		SoftReference<Drawable> reference = sThemeCache
				.get(cacheableName);

		if (reference != null)
		{
			drawable = reference.get();
		}

		return drawable;
	}
	
	public static Drawable getDrawable(String Name, Theme themePackage)
	{
		return getDrawable(Name, false, themePackage);
	}

	public static Drawable getDrawable(String Name, Boolean cacheDrawable)
	{
		return getDrawable(Name, cacheDrawable, SELECTED_THEME);
	}

	private static Drawable getDrawable(String Name, Boolean cacheDrawable,
			Theme themePackage)
	{
		PackageManager pm = GDEApplication.getInstance().getPackageManager();
		Drawable _drawable = null;

		// The cache is read, and written, only when cacheDrawable is true; the overload taking a
		// Theme never caches.
		if (cacheDrawable == true)
		{
			_drawable = getCache(Name);

			if (_drawable != null)
				return _drawable;
		}

		try
		{
			// Any failure falls through to the app's own package. For example,
			// getResourcesForApplication throws for an uninstalled package, and a missing name
			// gives id 0, on which getDrawable throws.
			Resources resources = pm
					.getResourcesForApplication(themePackage.Package);
			int resourceId = resources.getIdentifier(Name, "drawable",
					themePackage.Package);
			_drawable = resources.getDrawable(resourceId);
			if (cacheDrawable)
			{
				_drawable = putCache(Name, _drawable);
			}
		}
		catch (Exception e)
		{
			try
			{
				int resourceId = GDEApplication.getInstance().getResources().getIdentifier(Name, "drawable", ThemeDefaultPackage);
				_drawable = GDEApplication.getInstance().getResources().getDrawable(resourceId);
				
				if (cacheDrawable)
					_drawable = putCache(Name, _drawable);
			} catch (Exception ex)
			{
			}
		}

		return _drawable;
	}
	
	public static int getColor(String Name)
	{
		int color = 0;
		Integer _color;
		
		// Cached colors return without a lookup, including fallback results, so a name missing
		// from both packages stays black until destroyCache runs.
		if(sThemeColors.containsKey(Name))
		{
			color = sThemeColors.get(Name);
		}
		else
		{
			PackageManager pm = GDEApplication.getInstance().getPackageManager();
			
			try
			{
				// Same order as getDrawable: the selected theme first, then the app's own package,
				// and finally Color.BLACK; every outcome is cached.
				Resources resources = pm.getResourcesForApplication(ThemeHandler.SELECTED_THEME.Package);
				int resourceId = resources.getIdentifier(Name, "color", ThemeHandler.SELECTED_THEME.Package);
				_color = resources.getColor(resourceId);
				sThemeColors.put(Name, _color);
			} 
			catch (Exception e)
			{
				try
				{
					int resourceId = GDEApplication.getInstance().getResources().getIdentifier(Name, "color", ThemeDefaultPackage);
					_color = GDEApplication.getInstance().getResources().getColor(resourceId);
					sThemeColors.put(Name, _color);
				} catch(Exception ex)
				{
					_color = Color.BLACK;
					sThemeColors.put(Name, _color);
				}
			}
			
			color = _color.intValue();
		}
		
		return color;
	}
		
	public void StartThemeLoader()
	{
		// The previous theme is unloaded before it is replaced.
		if(SELECTED_THEME != null)
				SELECTED_THEME.unload();
		
		Theme theme = new Theme(ThemeSettings.THEME_SELECTED, ThemeSettings.THEME_SELECTED_PACKAGE);
		theme.Version = getThemeVersion(ThemeSettings.THEME_SELECTED_PACKAGE);
		SELECTED_THEME = theme;
		// The detected version is also recorded in this static field.
		THEME_VERSION_LOADED = theme.Version;
		
		SELECTED_THEME.load(GDEApplication.getInstance());
			
		//Theme is now loaded..
		setState(ThemeHandler.LOADED);
		// State and notification follow directly after load returns, since no background task is
		// involved.
		notifyListeners();
	}
	
	/**
	 * Returns the V2 action if an activity in ThemePackage answers it, else the V1 action if one
	 * answers that, else V2. Example: a package registered only for the V1 action gives
	 * ThemePackageV1, and one registered for both gives ThemePackageV2. Package names compare
	 * case-insensitively.
	 */
	public final String getThemeVersion(String ThemePackage)
	{
		PackageManager pm = GDEApplication.getInstance().getPackageManager();
		
		//Load all themes available for version 2
		Intent themeIntent = new Intent(ThemePackageV2, null);
		themeIntent.addCategory(Intent.CATEGORY_DEFAULT);
		List<ResolveInfo> themes = pm.queryIntentActivities(themeIntent, 0);
		
		boolean installed = false;
		for (ResolveInfo theme : themes)
		{
			if (theme.activityInfo.packageName.equalsIgnoreCase(ThemePackage))
			{
				installed = true;
				break;
			}
		}
		
		if (installed) {
			return ThemePackageV2;
		}
		
		//Load all themes available for version 1
		themeIntent = new Intent(ThemePackageV1, null);
		themeIntent.addCategory(Intent.CATEGORY_DEFAULT);
		themes = pm.queryIntentActivities(themeIntent, 0);
		
		for (ResolveInfo theme : themes)
		{
			if (theme.activityInfo.packageName.equalsIgnoreCase(ThemePackage))
			{
				installed = true;
				break;
			}
		}
		
		if (installed) {
			return ThemePackageV1;
		}
		
		//Not found in either version, default is version 2
		return ThemePackageV2;
	}
}
