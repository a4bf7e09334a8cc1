/*
 * Names the menu screens by dotted string identifiers and keeps three persisted choices in static
 * fields: what the menu button opens, what the soft button opens, and whether menus use a list or
 * a grid. Load and Save move only those three strings through the private preferences file named
 * by MENU_SETTING, and the identifier constants themselves are never stored.
 */
package com.valberen.gde.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.valberen.gde.GDEApplication;

public class MenuSettings implements SettingsProvider {
    public final static String MENU_SETTING = "GDE_MENU_SETTINGS";

    // History
    public static final String MENU_LAST_KNOWN = "MENU.LASTKNOWN";

    // Main
    public static final String MENU_MAIN = "MENU.MAIN";
    public static final String MENU_DESKTOPADD = "MENU.DESKTOPADD";

    // Main -> Settings -> Android Settings
    public static final String MENU_SETTINGS_ANDROID = "MENU.SETTINGS.ANDROID";

    // Main -> Settings
    public static final String MENU_SETTINGS_MAIN = "MENU.SETTINGS.CONTROLPANEL";
    public static final String MENU_SETTINGS_DESKTOP = "MENU.SETTINGS.DESKTOP";
    public static final String MENU_SETTINGS_MENU = "MENU.SETTINGS.MENU";
    public static final String MENU_SETTINGS_APPEARANCE = "MENU.SETTINGS.APPEARANCE";
    public static final String MENU_SETTINGS_BUTTONS= "MENU.SETTINGS.BUTTONS";

    // Applications
    public static final String MENU_APPLICATIONS = "MENU.APPLICATIONS";
    public static final String MENU_APPLICATIONS_INSTALLED = "MENU.APPLICATIONS.INSTALLED";
    public static final String MENU_APPLICATIONS_FOLDER = "MENU.APPLICATIONS.FOLDER";
    public static final String MENU_APPLICATIONS_ADDFOLDER = "MENU.APPLICATIONS.ADDFOLDER";

    // Search
    public static final String MENU_SEARCH = "MENU.SEARCH";

    // ViewType
    public static String VIEW_TYPE_LISTVIEW = "LISTVIEW";
    public static String VIEW_TYPE_GRIDVIEW = "GRIDVIEW";
    /**
     * This is stored as a plain string, so Load accepts any saved text, not only LISTVIEW or
     * GRIDVIEW.
     */
    public static String VIEW_TYPE = MenuSettings.VIEW_TYPE_LISTVIEW;

    /**
     * This holds MENU_LAST_KNOWN only until Load runs; when no value is stored, Load sets
     * MENU_MAIN instead, so the two defaults differ.
     */
    public static String MENU_BUTTON_ACTION = MENU_LAST_KNOWN;
    /**
     * Unlike MENU_BUTTON_ACTION, this initializer and the default in Load agree, both being
     * MENU_APPLICATIONS_INSTALLED.
     */
    public static String MENU_SOFTBUTTON_ACTION = MENU_APPLICATIONS_INSTALLED;

    @Override
    public void Load() {
        SharedPreferences Prefs = GDEApplication.getInstance().getSharedPreferences(MENU_SETTING,
                Context.MODE_PRIVATE);

        MENU_BUTTON_ACTION = Prefs.getString("MENU_BUTTON_ACTION",MENU_MAIN);
        MENU_SOFTBUTTON_ACTION = Prefs.getString("MENU_SOFTBUTTON_ACTION",MENU_APPLICATIONS_INSTALLED);
        VIEW_TYPE = Prefs.getString("VIEW_TYPE",VIEW_TYPE_LISTVIEW);
    }

    @Override
    public void Save() {
        SharedPreferences Prefs = GDEApplication.getInstance().getSharedPreferences(MENU_SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = Prefs.edit();
        editor.putString("MENU_BUTTON_ACTION",MENU_BUTTON_ACTION);
        editor.putString("MENU_SOFTBUTTON_ACTION",MENU_SOFTBUTTON_ACTION);
        editor.putString("VIEW_TYPE",VIEW_TYPE);
        editor.commit();
    }
}
