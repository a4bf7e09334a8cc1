/*
 * Holds the appearance choices (transition name, menu animation and two transition speeds) in
 * static fields shared by the whole process, and copies them to and from the private preferences
 * file named by APPEARANCE_SETTINGS. Load replaces every field with its stored value or its
 * default, and Save writes all four back in one commit.
 */
package com.valberen.gde.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.valberen.gde.GDEApplication;

public class AppearanceSettings implements SettingsProvider {
    public static final String APPEARANCE_SETTINGS = "GDE_APPEARANCE_SETTINGS";

    /**
     * These are codes stored in ACTIVE_MENUANIMATION; Load returns whatever int was saved and does
     * not check that it is one of these three.
     */
    public static int MENUANIMATION_NONE = 0;
    public static int MENUANIMATION_SLIDE = 1;
    public static int MENUANIMATION_FADE = 2;

    public static int ACTIVE_TRANSITIONSPEED = 0;
    public static int ACTIVE_TRANSITIONFLINGSPEED = 0;
    public static String ACTIVE_TRANSITION = "Normal";
    public static int ACTIVE_MENUANIMATION = MENUANIMATION_SLIDE;

    @Override
    public void Load() {
        SharedPreferences Prefs = GDEApplication.getInstance().getSharedPreferences(APPEARANCE_SETTINGS,
                Context.MODE_PRIVATE);
        // Each key equals its field name, and a renamed key would make Load fall back to the
        // default.
        ACTIVE_TRANSITION = Prefs.getString("ACTIVE_TRANSITION","Normal");
        ACTIVE_MENUANIMATION = Prefs.getInt("ACTIVE_MENUANIMATION",MENUANIMATION_SLIDE);
        ACTIVE_TRANSITIONSPEED = Prefs.getInt("ACTIVE_TRANSITIONSPEED",0);
        ACTIVE_TRANSITIONFLINGSPEED = Prefs.getInt("ACTIVE_TRANSITIONFLINGSPEED",0);
    }

    @Override
    public void Save() {
        SharedPreferences Prefs = GDEApplication.getInstance().getSharedPreferences(APPEARANCE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = Prefs.edit();
        editor.putString("ACTIVE_TRANSITION", ACTIVE_TRANSITION);
        editor.putInt("ACTIVE_MENUANIMATION", ACTIVE_MENUANIMATION);
        editor.putInt("ACTIVE_TRANSITIONSPEED", ACTIVE_TRANSITIONSPEED);
        editor.putInt("ACTIVE_TRANSITIONFLINGSPEED",ACTIVE_TRANSITIONFLINGSPEED);
        editor.commit();
    }
}
