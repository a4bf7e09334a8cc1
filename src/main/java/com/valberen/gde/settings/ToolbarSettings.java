/*
 * Keeps the actions for the left and right toolbar slots as static strings and reads or writes
 * them through the private preferences file named by TOOLBAR_SETTINGS; the defaults are Call and
 * Add, both in the initializers and in Load.
 */
package com.valberen.gde.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.valberen.gde.GDEApplication;

public class ToolbarSettings implements SettingsProvider {
    public static final String TOOLBAR_SETTINGS = "GDE_TOOLBAR_SETTINGS";

    public static String ACTION_LEFT = "Call";
    public static String ACTION_RIGHT = "Add";

    @Override
    public void Load() {
        SharedPreferences Prefs = GDEApplication.getInstance().getSharedPreferences(TOOLBAR_SETTINGS,
                Context.MODE_PRIVATE);
        ACTION_LEFT = Prefs.getString("ACTION_LEFT","Call");
        ACTION_RIGHT = Prefs.getString("ACTION_RIGHT","Add");
    }

    @Override
    public void Save() {
        SharedPreferences Prefs = GDEApplication.getInstance().getSharedPreferences(TOOLBAR_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = Prefs.edit();
        editor.putString("ACTION_LEFT", ACTION_LEFT);
        // Both keys are written in one commit, so they are stored together.
        editor.putString("ACTION_RIGHT",ACTION_RIGHT);
        editor.commit();
    }
}
