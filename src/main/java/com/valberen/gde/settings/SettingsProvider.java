/*
 * Contract for a settings section: Load reads the stored values and Save writes them.
 */
package com.valberen.gde.settings;

public interface SettingsProvider {
    public void Load();
    public void Save();
}
