package com.valberen.gde.controllers;

/**
 * Base of the controllers. The lifecycle methods do nothing here, so a controller overrides only
 * the calls it cares about.
 */
public class Controller {
    /**
     * Identifiers for ActivityController.getController. They equal getName() of the view and
     * wallpaper controller, which are the keys the controllers are stored under.
     */
    public static final String VIEW_CONTROLLER = "ViewController";
    public static final String WALLPAPER_CONTROLLER = "WallpaperController";

    /**
     * The simple class name, e.g. "ViewController" for the view controller.
     */
    public String getName() {
        // Renaming a subclass changes its key, so VIEW_CONTROLLER and WALLPAPER_CONTROLLER have to
        // follow the class names.
        return getClass().getSimpleName();
    }

    public void onCreate() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public void onReload() {
    }
}
