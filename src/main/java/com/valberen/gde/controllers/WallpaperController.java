/*
 * Keeps the current system wallpaper bitmap in a static field, loaded on create, and asks the
 * desktop to refresh whenever loadWallpaper runs. It can also apply the selected theme's declared
 * wallpaper and open the system chooser for setting a wallpaper. The desktop refresh goes through
 * the view controller, so that controller must already be created.
 */
package com.valberen.gde.controllers;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.valberen.gde.GDE;
import com.valberen.gde.R;
import com.valberen.gde.gui.theming.Theme;
import com.valberen.gde.settings.ThemeSettings;

import java.io.InputStream;

public class WallpaperController extends Controller {
    /**
     * Shared static bitmap; it stays null if the first load runs out of memory.
     */
    public static Bitmap ACTIVEWALLPAPER;

    @Override
    public void onCreate() {
        super.onCreate();

        loadWallpaper(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Load the wallpaper image
     *
     * @param force if true, the wallpaper is loaded again even when one is already loaded.
     */
    public void loadWallpaper(boolean force) {
        // With force false and a bitmap already held, the decode is skipped, but the desktop is
        // still refreshed below.
        if (ACTIVEWALLPAPER == null || force) {

            try {
                Drawable drawable = GDE.getActiveInstance().getWallpaper();
                if (!(drawable instanceof BitmapDrawable)) {
                    // This exception is not caught here and propagates to the caller; only
                    // OutOfMemoryError is caught below.
                    throw new IllegalStateException("The wallpaper must be a BitmapDrawable.");
                }

                ACTIVEWALLPAPER = ((BitmapDrawable) drawable).getBitmap();

            } catch (OutOfMemoryError e) {
                // After running out of memory, ACTIVEWALLPAPER keeps its previous value, and the
                // desktop is still told to reload.
                System.gc();
                System.runFinalization();
                System.gc();
            }
        }

        ((ViewController) GDE.getActiveInstance()
                .getController(VIEW_CONTROLLER))
                .getDesktop()
                .loadWallpaper();
    }

    /**
     * The theme package must provide a string "theme_wallpaper" naming a drawable in the same
     * package; for example, the value "bg_blue" streams drawable bg_blue to setWallpaper.
     */
    public void loadThemeWallpaper() {
        try {
            // Parse the current Theme's wallpaper values.

            Theme loadTheme = new Theme(ThemeSettings.THEME_SELECTED, ThemeSettings.THEME_SELECTED_PACKAGE);

            Resources wallpaperResources = GDE.getActiveInstance().getPackageManager().getResourcesForApplication(loadTheme.Package);

            String wallpaperName = "";

            try {
                int wallpaperResID = wallpaperResources.getIdentifier("theme_wallpaper", "string", loadTheme.Package);
                // A theme without the string leaves the wallpaper unchanged.
                if (wallpaperResID == 0)
                    return;
                wallpaperName = wallpaperResources.getString(wallpaperResID);
            } catch (Exception e) {
            }

            if (wallpaperName != "") {
                try {
                    int resID = wallpaperResources.getIdentifier(wallpaperName, "drawable", loadTheme.Package);

                    if (resID != 0) {
                        // The raw stream is closed once setWallpaper returns or throws.
                        try (InputStream wallpaperStream = wallpaperResources.openRawResource(resID)) {
                            GDE.getActiveInstance().setWallpaper(wallpaperStream);
                        }
                    }

                } catch (Exception e) {
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    public void startWallpaper() {
        final Intent pickWallpaper = new Intent(Intent.ACTION_SET_WALLPAPER);

        // Wrapped in a chooser, so the user picks among all apps that handle ACTION_SET_WALLPAPER.
        GDE.getActiveInstance().startActivity(
                Intent.createChooser(pickWallpaper,
                        GDE.getActiveInstance().getString(R.string.chooser_wallpaper)));
    }
}
