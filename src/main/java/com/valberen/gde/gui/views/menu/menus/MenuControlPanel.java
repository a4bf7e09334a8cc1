/*
 * Builds the control panel menu as four list entries, each carrying a tag string, then hands them
 * to BaseMenu's loader. On a click, the selected entry's tag picks the action: the system settings
 * screen opens through the activity controller, and each of the other three tags starts a dialog
 * activity directly on the active GDE instance. getPreviousMenu names the main menu as the way
 * back.
 */
package com.valberen.gde.gui.views.menu.menus;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.valberen.gde.GDE;
import com.valberen.gde.dialogs.DialogAppearance;
import com.valberen.gde.dialogs.DialogButtons;
import com.valberen.gde.dialogs.DialogDesktopSettings;
import com.valberen.gde.gui.views.menu.MenuItem;
import com.valberen.gde.resources.ThemeHandler;

public class MenuControlPanel extends BaseMenu {

	public MenuControlPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MenuControlPanel(Context context) {
		super(context);
	}

	@Override
	public void Load() {
		// The list is cleared before adding, so each Load rebuilds exactly these four entries and
		// never duplicates them.
		Title = "Control Panel";

		// Clear the menu array
		MenuItems.clear();

		// The last string passed to each MenuItem is the tag that onItemClick compares against, so
		// renaming one here needs the matching branch changed too.
		MenuItem PhoneSettingsMenu = new MenuItem(
				"General phone settings",
				ThemeHandler.getDrawable(
						ThemeHandler.SELECTED_THEME.Icons.Icon_MobileSettings.DrawableNormal,
						true), "Open the general phone / android settings",
				"MENU.SETTINGS.ANDROID");
		MenuItems.add(PhoneSettingsMenu);

		MenuItem AppearanceMenu = new MenuItem(
				"Personalize appearance",
				ThemeHandler.getDrawable(
						ThemeHandler.SELECTED_THEME.Icons.Icon_Appearance.DrawableNormal,
						true),
				"Personalize your GDE appearance like themes and transitions",
				"MENU.SETTINGS.APPEARANCE");
		MenuItems.add(AppearanceMenu);

		MenuItem DesktopMenu = new MenuItem(
				"Desktop settings",
				ThemeHandler.getDrawable(
						ThemeHandler.SELECTED_THEME.Icons.Icon_DesktopSettings.DrawableNormal,
						true),
				"Change the desktop settings like the number of visible desktops",
				"MENU.SETTINGS.DESKTOP");
		MenuItems.add(DesktopMenu);

		MenuItem ButtonsMenu = new MenuItem(
				"Button settings",
				ThemeHandler.getDrawable(
						ThemeHandler.SELECTED_THEME.Icons.Icon_ToolbarSettings.DrawableNormal,
						true),
				"Set the desired button actions\n",
				"MENU.SETTINGS.BUTTONS");
		MenuItems.add(ButtonsMenu);

		// This menu always uses list style; it does not consult the menu view-type setting.
		super.Load(null, MenuStyle.Listview);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Get the desired item
		MenuItem itemClicked = ((MenuItem) menuAdapter.getItem(position));

		// The branches are separate ifs rather than else-ifs, but since every tag set in Load is
		// distinct, at most one of them runs per click.
		if (itemClicked.Tag == "MENU.SETTINGS.ANDROID") {
			// Show android settings
			Intent SettingsIntent = new Intent(Settings.ACTION_SETTINGS);
			// The system settings intent goes through the activity controller's
			// startActivitySafely, while the dialogs below are started with an explicit class
			// directly on the GDE activity.
			GDE.getActiveInstance().getActivityController()
					.startActivitySafely(SettingsIntent);
		}

		if (itemClicked.Tag == "MENU.SETTINGS.APPEARANCE") {
			Intent intentAppearance = new Intent(getContext(),
					DialogAppearance.class);
			GDE.getActiveInstance().startActivity(intentAppearance);
		}

		if (itemClicked.Tag == "MENU.SETTINGS.DESKTOP") {
			Intent intentDesktopSettings = new Intent(getContext(),
					DialogDesktopSettings.class);
			GDE.getActiveInstance().startActivity(intentDesktopSettings);
		}

		if (itemClicked.Tag == "MENU.SETTINGS.BUTTONS") {
			Intent intentButtonSettings = new Intent(getContext(),
					DialogButtons.class);
			GDE.getActiveInstance().startActivity(intentButtonSettings);
		}

		if (itemClicked.Tag == "MENU.SETTINGS.MENU") {
			getMenuContainer().showMenu("MENU.SETTINGS.MENU");
		}
	}

	/**
	 * Back navigation from here goes to the main menu identity.
	 */
	@Override
	public String getPreviousMenu() {
		return "MENU.MAIN";
	}
}
