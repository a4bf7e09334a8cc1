/*
 * Loads and saves two process-wide switches, sensor rotation and showing a dialog on exceptions,
 * through the private preferences file named by GENERIC_SETTINGS; both default to true.
 */
package com.valberen.gde.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.valberen.gde.GDEApplication;

public class GenericSettings implements SettingsProvider {
    public static final String GENERIC_SETTINGS = "GDE_GENERIC_SETTINGS";
    public static boolean SENSOR_ROTATE_ENABLED = true;
    public static boolean EXCEPTION_SHOW_DIALOG = true;

    @Override
    public void Load() {
        SharedPreferences Prefs = GDEApplication.getInstance().getSharedPreferences(GENERIC_SETTINGS,
                Context.MODE_PRIVATE);
        SENSOR_ROTATE_ENABLED = Prefs.getBoolean("SENSOR_ROTATE_ENABLED",true);
        EXCEPTION_SHOW_DIALOG = Prefs.getBoolean("EXCEPTION_SHOW_DIALOG",true);
    }

    @Override
    public void Save() {
        SharedPreferences Prefs = GDEApplication.getInstance().getSharedPreferences(GENERIC_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = Prefs.edit();
        editor.putBoolean("SENSOR_ROTATE_ENABLED", SENSOR_ROTATE_ENABLED);
        editor.putBoolean("EXCEPTION_SHOW_DIALOG",EXCEPTION_SHOW_DIALOG);
        // Every Save also stores FIRST_START as true, but Load here never reads that key, so only
        // other readers of this file see it.
        editor.putBoolean("FIRST_START",true);
        editor.commit();
    }
}
