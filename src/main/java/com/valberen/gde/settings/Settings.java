/*
 * Acts as the single SettingsProvider the app calls: Load creates the seven section providers once
 * and loads each in list order, and Save saves them in that same order.
 */
package com.valberen.gde.settings;

import android.util.Log;

import com.valberen.gde.GDEApplication;

import java.util.ArrayList;

public class Settings implements SettingsProvider {
    private ArrayList<SettingsProvider> mSettings = new ArrayList<SettingsProvider>();

    public void Load() {
        // The list is filled only here, so a Save before the first Load writes nothing, and later
        // Loads reuse the same providers instead of adding duplicates.
        if (mSettings.size()==0) {
            mSettings.add(new ThemeSettings());
            mSettings.add(new DesktopSettings());
            mSettings.add(new ButtonSettings());
            mSettings.add(new ToolbarSettings());
            mSettings.add(new AppearanceSettings());
            mSettings.add(new MenuSettings());
            mSettings.add(new GenericSettings());
        }

        for(SettingsProvider provider: mSettings) {
            provider.Load();
        }

        Log.d(GDEApplication.LOG_TAG,"Settings loaded");
    }

    public void Save() {
        for(SettingsProvider provider: mSettings) {
            provider.Save();
        }

        Log.d(GDEApplication.LOG_TAG, "Settings saved");
    }
}
