/*
 * Resolves icon overrides from the selected icon pack and caches them as ThumbnailDrawable
 * objects. StartIconPackLoader builds SELECTED_ICONPACK from theme settings and reads the pack's
 * "icons" string array into IconPackIcons, falling back to an empty array. getIcon checks a map of
 * soft references first, and on a miss loads the drawable with that name from the pack, caching it
 * only when it is a BitmapDrawable. Each cached icon is also pushed into a bounded
 * first-in-first-out list of strong references. All of this cache state is static and shared by
 * every instance.
 */
package com.valberen.gde.resources;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.valberen.gde.GDEApplication;
import com.valberen.gde.gui.graphics.ThumbnailDrawable;
import com.valberen.gde.gui.theming.IconPack;
import com.valberen.gde.settings.ThemeSettings;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedList;

public class IconHandler extends ResourceHandler {
	
	public static IconPack SELECTED_ICONPACK;
	
	public static String DATASOURCE_ICONS = "Icons";
	/**
	 * Set by the constructor to the platform app icon size in pixels; it stays -1 until an
	 * IconHandler is created.
	 */
	public static int THUMBNAIL_SIZE = -1;
	public static final String IconPackDefaultPackage = "com.valberen.gde";
	
    /**
     * The VM may clear these soft references under memory pressure; getCache then returns null and
     * getIcon loads the icon again.
     */
    private static final HashMap<String, SoftReference<ThumbnailDrawable>> sIconCache = new HashMap<String, SoftReference<ThumbnailDrawable>>();
    public static int HARDCACHE_SIZE = 150;
    /**
     * With HARDCACHE_SIZE 150, caching a 151st icon drops the oldest strong reference, and that
     * icon is then held only softly.
     */
    private static final LinkedList<Object> sHardCache = new LinkedList<Object>();
	static String[] IconPackIcons = new String[0];
	
	public IconHandler(String HandlerName) {
		super(HandlerName);
		THUMBNAIL_SIZE = (int)GDEApplication.getInstance().getResources().getDimension(android.R.dimen.app_icon_size);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		StartIconPackLoader();
	}
	
	@Override
	public void onReload(boolean notify) {
		super.onReload(notify);
		
		clearHardReferences();

        // IconPackIcons still names the old pack's icons at this point, so this loop drops their
        // cached drawables before the new pack is read.
        for (String IconPackIcon : IconPackIcons) {
            ThumbnailDrawable thumbnail = getCache(IconPackIcon);
            if (thumbnail != null){
            	thumbnail.setCallback(null);
            	thumbnail.clear();
            }
            sIconCache.remove(IconPackIcon);
        }
        
        // Replaces SELECTED_ICONPACK and IconPackIcons from the current theme settings.
        StartIconPackLoader();
        
        //clear cached icons of the newly selected icon pack
        for (String IconPackIcon : IconPackIcons) {
            ThumbnailDrawable thumbnail = getCache(IconPackIcon);
            if (thumbnail != null){
            	thumbnail.setCallback(null);
            	thumbnail.clear();
            }
            sIconCache.remove(IconPackIcon);
        }
        
        if (notify)
        	notifyListeners();
	}
	
	public void StartIconPackLoader(){
		SELECTED_ICONPACK = new IconPack(ThemeSettings.ICONPACK_SELECTED, ThemeSettings.ICONPACK_SELECTED_PACKAGE);
		PackageManager pm = GDEApplication.getInstance().getPackageManager();
		try {
			Resources iconpackResources = pm.getResourcesForApplication(SELECTED_ICONPACK.Package);
			// Looks up an array resource named "icons" in the pack; its entries are the names
			// getIcon will load.
			int arrayID = iconpackResources.getIdentifier("icons", "array", SELECTED_ICONPACK.Package);
			IconPackIcons = iconpackResources.getStringArray(arrayID);
		} catch (Exception e) {
			// Any failure, such as a missing package or array, leaves no overrides, so getIcon can
			// then return only icons already cached.
			IconPackIcons = new String[0];
		}
	}
	
	@Override
	public void unregisterActivity() {
		super.unregisterActivity();
		try{
			unbindCache();
		}
		catch (Exception e){}
	}
    
    /**
     * Clears only the soft map; the strong list is left as it is.
     */
    static void destroyCache() {
        sIconCache.clear();
    }
    
    /**
     * Detaches callbacks but keeps the entries, so the icons stay cached for the next activity.
     */
    static void unbindCache() {
        for (SoftReference<ThumbnailDrawable> reference : sIconCache.values()) {
            ThumbnailDrawable thumbnail = reference.get();
            if (thumbnail != null){
            	thumbnail.setCallback(null);
            }
        }
    }
    
    static ThumbnailDrawable putCache(String cacheableName, ThumbnailDrawable object){
    	SoftReference<ThumbnailDrawable> reference = new SoftReference<ThumbnailDrawable>(object);
    	sIconCache.put(cacheableName, reference);
    	putHardReference(object);
    	// Reads the drawable back through the map; the strong list added it just above.
    	return getCache(cacheableName);
    }
    
    static void putHardReference(Object object){

        if (sHardCache.size() < HARDCACHE_SIZE) {
            sHardCache.addLast(object);
        } else {
            // Removing the oldest entry first keeps the list at HARDCACHE_SIZE.
            sHardCache.removeFirst();
            sHardCache.addLast(object);
        }
        
    }
    
    static void clearHardReferences(){
    	sHardCache.clear();
	}
    
    public static ThumbnailDrawable getCache(String cacheableName){
    	ThumbnailDrawable output = null;
    	SoftReference<ThumbnailDrawable> reference = sIconCache.get(cacheableName);
        if (reference != null) {
            output = reference.get();
        }
        
        return output;
    }
    
    public static ThumbnailDrawable putIcon(ThumbnailDrawable icon){
    	return putCache(icon.getName(), icon);
    }
	
	public static ThumbnailDrawable getIcon(String Identifier)
	{
		// The cache key is matched exactly, while names in the pack list are matched ignoring
		// case.
		ThumbnailDrawable output = getCache(Identifier);
		if (output == null){
			for (String Icon : IconPackIcons){
				if (Icon.equalsIgnoreCase(Identifier)){
					try {
						PackageManager pm = GDEApplication.getInstance().getPackageManager();
						Resources iconpackResources = pm.getResourcesForApplication(SELECTED_ICONPACK.Package);
						// The drawable is looked up by the caller's spelling of the name, not by
						// the spelling in the pack list.
						int iconID = iconpackResources.getIdentifier(Identifier, "drawable", SELECTED_ICONPACK.Package);
						// Retrieve the icon drawable
						Drawable icon = iconpackResources.getDrawable(iconID);
						
						//FIXME: DOES ONLY WORK WITH BITMAPS!!!
						if (icon instanceof BitmapDrawable){
							// Any drawable that is not a BitmapDrawable is skipped, so output
							// stays null for that name.
							ThumbnailDrawable thumbnail = new ThumbnailDrawable(((BitmapDrawable)icon).getBitmap(), Identifier);
							output = putCache(Identifier, thumbnail); 
						}
					} catch (Exception e) {}
				}
			}
		}
		// Null means the icon is neither cached nor available as a bitmap in the selected pack.
		return output;
	}
}
