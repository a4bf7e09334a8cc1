/*
 * Holds the desktop layout and scrolling options as static fields and mirrors them in the private
 * preferences file named by DESKTOP_SETTINGS. Load sets each field from its stored key or from the
 * same default as its initializer, so a first run keeps 4 screens, screen 2 as the default and all
 * four switches on. Save writes all six in one commit.
 */
package com.valberen.gde.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.valberen.gde.GDEApplication;

public class DesktopSettings implements SettingsProvider {
    public static final String DESKTOP_SETTINGS = "GDE_DESKTOP_SETTINGS";

    public static int DESKTOP_SCREENS = 4;
    /**
     * Neither Load nor Save checks this value against DESKTOP_SCREENS, so a stored 5 with 4
     * screens is kept as it is.
     */
    public static int DESKTOP_DEFAULT = 2;
    public static boolean GHOST_ENABLED = true;
    public static boolean AUTOSCROLL_ENABLED = true;
    public static boolean FASTFLING_ENABLED = true;
    public static boolean LOOP_ENABLED = true;

    @Override
    public void Load() {
        SharedPreferences Prefs = GDEApplication.getInstance().getSharedPreferences(DESKTOP_SETTINGS,
                Context.MODE_PRIVATE);
        DESKTOP_SCREENS = Prefs.getInt("DESKTOP_SCREENS",4);
        DESKTOP_DEFAULT = Prefs.getInt("DESKTOP_DEFAULT", 2);
        GHOST_ENABLED = Prefs.getBoolean("GHOST_ENABLED", true);
        AUTOSCROLL_ENABLED = Prefs.getBoolean("AUTOSCROLL_ENABLED", true);
        FASTFLING_ENABLED = Prefs.getBoolean("FASTFLING_ENABLED", true);
        LOOP_ENABLED = Prefs.getBoolean("LOOP_ENABLED", true);
    }

    @Override
    public void Save() {
        SharedPreferences Prefs = GDEApplication.getInstance().getSharedPreferences(DESKTOP_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = Prefs.edit();
        editor.putInt("DESKTOP_SCREENS", DESKTOP_SCREENS);
        editor.putInt("DESKTOP_DEFAULT", DESKTOP_DEFAULT);
        editor.putBoolean("GHOST_ENABLED", GHOST_ENABLED);
        editor.putBoolean("AUTOSCROLL_ENABLED", AUTOSCROLL_ENABLED);
        editor.putBoolean("FASTFLING_ENABLED", FASTFLING_ENABLED);
        editor.putBoolean("LOOP_ENABLED", LOOP_ENABLED);
        editor.commit();
    }
}
