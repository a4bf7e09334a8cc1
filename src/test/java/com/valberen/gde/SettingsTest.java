/*
 * Sets each static setting field listed in change() to a value other than its default, loads from
 * empty preferences and checks a sample that must fall back to defaults. It then changes the
 * fields again, saves, loads and checks that every changed value comes back. The settings are
 * plain static fields, so Save and Load copy them to and from the stored preferences. The first
 * Load expects nothing to have been saved before it. Because change() runs first, a default can
 * only appear if Load really wrote it.
 */
package com.valberen.gde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valberen.gde.settings.AppearanceSettings;
import com.valberen.gde.settings.ButtonSettings;
import com.valberen.gde.settings.DesktopSettings;
import com.valberen.gde.settings.GenericSettings;
import com.valberen.gde.settings.MenuSettings;
import com.valberen.gde.settings.Settings;
import com.valberen.gde.settings.ThemeSettings;
import com.valberen.gde.settings.ToolbarSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings: empty preferences load the defaults, and every value saved loads back under its own key. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/** Gives every setting a value that is not its default. */
	private static void change() {
		// Six screens with default 5 keep the default screen in range, and both differ from the
		// defaults of 4 and 2.
		DesktopSettings.DESKTOP_SCREENS = 6;
		DesktopSettings.DESKTOP_DEFAULT = 5;
		DesktopSettings.GHOST_ENABLED = false;
		DesktopSettings.AUTOSCROLL_ENABLED = false;
		DesktopSettings.FASTFLING_ENABLED = false;
		DesktopSettings.LOOP_ENABLED = false;
		AppearanceSettings.ACTIVE_TRANSITION = "Stretch";
		AppearanceSettings.ACTIVE_MENUANIMATION = AppearanceSettings.MENUANIMATION_NONE;
		// Both a negative and a positive speed, -4 and 7, must survive the round trip.
		AppearanceSettings.ACTIVE_TRANSITIONSPEED = -4;
		AppearanceSettings.ACTIVE_TRANSITIONFLINGSPEED = 7;
		ButtonSettings.HOME_PREVIEW_ENABLED = false;
		ToolbarSettings.ACTION_LEFT = "Browse";
		ToolbarSettings.ACTION_RIGHT = "Contacts";
		// The menu button and the soft button get different actions, so values stored under each
		// other's key would show as a swap.
		MenuSettings.MENU_BUTTON_ACTION = MenuSettings.MENU_APPLICATIONS;
		MenuSettings.MENU_SOFTBUTTON_ACTION = MenuSettings.MENU_SETTINGS_MAIN;
		MenuSettings.VIEW_TYPE = MenuSettings.VIEW_TYPE_GRIDVIEW;
		GenericSettings.SENSOR_ROTATE_ENABLED = false;
		GenericSettings.EXCEPTION_SHOW_DIALOG = false;
		ThemeSettings.THEME_SELECTED = "Dark";
		ThemeSettings.THEME_SELECTED_PACKAGE = "com.example.dark";
		ThemeSettings.ICONPACK_SELECTED = "Round";
		ThemeSettings.ICONPACK_SELECTED_PACKAGE = "com.example.round";
	}

	@Test
	public void emptyPrefsLoadDefaultsAndSavedValuesLoadBack() {
		Settings settings = GDEApplication.getInstance().getSettings();
		change();
		// Nothing has been saved yet, so each value checked below can only come from Load's
		// default.
		settings.Load();
		assertEquals(4, DesktopSettings.DESKTOP_SCREENS);
		assertEquals(2, DesktopSettings.DESKTOP_DEFAULT);
		assertTrue(DesktopSettings.LOOP_ENABLED);
		assertEquals("Normal", AppearanceSettings.ACTIVE_TRANSITION);
		assertEquals(AppearanceSettings.MENUANIMATION_SLIDE, AppearanceSettings.ACTIVE_MENUANIMATION);
		assertEquals(MenuSettings.MENU_MAIN, MenuSettings.MENU_BUTTON_ACTION);
		assertEquals("Call", ToolbarSettings.ACTION_LEFT);
		assertEquals("com.valberen.gde", ThemeSettings.THEME_SELECTED_PACKAGE);
		assertTrue(GenericSettings.EXCEPTION_SHOW_DIALOG);

		// Load overwrites each value with the stored one, or with its default under a wrong key.
		change();
		// Save writes the changed values and Load reads them back into the same fields. A key
		// spelled differently in the two would bring back the default.
		settings.Save();
		settings.Load();
		assertEquals(6, DesktopSettings.DESKTOP_SCREENS);
		assertEquals(5, DesktopSettings.DESKTOP_DEFAULT);
		// All seven flags were set to false, so any true here means one key did not round trip.
		assertFalse(DesktopSettings.GHOST_ENABLED || DesktopSettings.AUTOSCROLL_ENABLED || DesktopSettings.FASTFLING_ENABLED
				|| DesktopSettings.LOOP_ENABLED || ButtonSettings.HOME_PREVIEW_ENABLED
				|| GenericSettings.SENSOR_ROTATE_ENABLED || GenericSettings.EXCEPTION_SHOW_DIALOG);
		assertEquals("Stretch", AppearanceSettings.ACTIVE_TRANSITION);
		assertEquals(AppearanceSettings.MENUANIMATION_NONE, AppearanceSettings.ACTIVE_MENUANIMATION);
		assertEquals(-4, AppearanceSettings.ACTIVE_TRANSITIONSPEED);
		assertEquals(7, AppearanceSettings.ACTIVE_TRANSITIONFLINGSPEED);
		assertEquals("Browse Contacts", ToolbarSettings.ACTION_LEFT + " " + ToolbarSettings.ACTION_RIGHT);
		assertEquals(MenuSettings.MENU_APPLICATIONS, MenuSettings.MENU_BUTTON_ACTION);
		assertEquals(MenuSettings.MENU_SETTINGS_MAIN, MenuSettings.MENU_SOFTBUTTON_ACTION);
		assertEquals(MenuSettings.VIEW_TYPE_GRIDVIEW, MenuSettings.VIEW_TYPE);
		assertEquals("Dark com.example.dark Round com.example.round", ThemeSettings.THEME_SELECTED + " "
				+ ThemeSettings.THEME_SELECTED_PACKAGE + " " + ThemeSettings.ICONPACK_SELECTED + " " + ThemeSettings.ICONPACK_SELECTED_PACKAGE);
	}
}
