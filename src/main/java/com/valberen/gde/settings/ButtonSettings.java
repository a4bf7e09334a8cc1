/*
 * Keeps one static flag, HOME_PREVIEW_ENABLED, and loads or saves it through the private
 * preferences file named by BUTTON_SETTINGS; the flag starts true, and Load keeps it true when
 * nothing has been stored yet.
 */
package com.valberen.gde.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.valberen.gde.GDEApplication;

public class ButtonSettings implements SettingsProvider {
    public static final String BUTTON_SETTINGS = "GDE_BUTTON_SETTINGS";

    public static boolean HOME_PREVIEW_ENABLED = true;

    @Override
    public void Load() {
        SharedPreferences Prefs = GDEApplication.getInstance().getSharedPreferences(BUTTON_SETTINGS,
                Context.MODE_PRIVATE);
        HOME_PREVIEW_ENABLED = Prefs.getBoolean("HOME_PREVIEW_ENABLED",true);
    }

    @Override
    public void Save() {
        SharedPreferences Prefs = GDEApplication.getInstance().getSharedPreferences(BUTTON_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = Prefs.edit();
        editor.putBoolean("HOME_PREVIEW_ENABLED",HOME_PREVIEW_ENABLED);
        // commit writes the change to storage before returning.
        editor.commit();
    }
}
