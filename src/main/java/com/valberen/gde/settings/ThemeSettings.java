/*
 * Records the selected theme and the selected icon pack, each as a name plus the package it comes
 * from, in static fields, and persists the four strings in the private preferences file named by
 * THEME_SETTING. Load uses the same defaults as the initializers, so a first run selects GDE from
 * com.valberen.gde for both.
 */
package com.valberen.gde.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.valberen.gde.GDEApplication;

public class ThemeSettings implements SettingsProvider {

    public final static String THEME_SETTING = "GDE_THEME_SETTINGS";

    public static String THEME_SELECTED = "GDE";
    public static String THEME_SELECTED_PACKAGE = "com.valberen.gde";

    public static String ICONPACK_SELECTED = "GDE";
    public static String ICONPACK_SELECTED_PACKAGE = "com.valberen.gde";

    @Override
    public void Load() {
        SharedPreferences Prefs = GDEApplication.getInstance().getSharedPreferences(THEME_SETTING,
                Context.MODE_PRIVATE);
        // Name and package are stored under separate keys and read independently, so nothing
        // checks that a stored pair still belongs together.
        THEME_SELECTED = Prefs.getString("THEME_SELECTED", "GDE");
        THEME_SELECTED_PACKAGE = Prefs.getString("THEME_SELECTED_PACKAGE","com.valberen.gde");
        ICONPACK_SELECTED = Prefs.getString("ICONPACK_SELECTED","GDE");
        ICONPACK_SELECTED_PACKAGE = Prefs.getString("ICONPACK_SELECTED_PACKAGE","com.valberen.gde");
    }

    @Override
    public void Save() {
        SharedPreferences Prefs = GDEApplication.getInstance().getSharedPreferences(THEME_SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = Prefs.edit();
        editor.putString("THEME_SELECTED", THEME_SELECTED);
        editor.putString("THEME_SELECTED_PACKAGE", THEME_SELECTED_PACKAGE);
        editor.putString("ICONPACK_SELECTED", ICONPACK_SELECTED);
        editor.putString("ICONPACK_SELECTED_PACKAGE", ICONPACK_SELECTED_PACKAGE);
        editor.commit();
    }
}
