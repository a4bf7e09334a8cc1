/*
 * Builds the root menu of four entries and routes clicks by each entry's tag. Two tags open
 * submenus through the menu container. The other two, search and add-to-desktop, first close the
 * menu through the view controller, then start the system search or GDE's add-items flow.
 */
package com.valberen.gde.gui.views.menu.menus;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.valberen.gde.GDE;
import com.valberen.gde.controllers.ViewController;
import com.valberen.gde.gui.views.menu.MenuItem;
import com.valberen.gde.resources.ThemeHandler;

public class MenuMain extends BaseMenu {

	/**
	 * Assigned anew on each search click and null before the first one.
	 */
	private SearchManager mSearchManager;

	public MenuMain(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MenuMain(Context context) {
		super(context);
	}

	@Override
	public void Load() {
		Title = "GDE";

		// Entries are built only while the list is empty, so later Loads reuse the first set,
		// including the theme icons resolved at that time.
		if (MenuItems.size() == 0) {
			// Add applications item
			MenuItem ApplicationMenu = new MenuItem(
					"Applications",
					ThemeHandler.getDrawable(
							ThemeHandler.SELECTED_THEME.Icons.Icon_Applications.DrawableNormal,
							true),
					"Show all installed applications and manage your custom folders",
					"MENU.APPLICATIONS");
			MenuItems.add(ApplicationMenu);

			// Add search item
			MenuItem SearchMenu = new MenuItem(
					"Search",
					ThemeHandler.getDrawable(
							ThemeHandler.SELECTED_THEME.Icons.Icon_Search.DrawableNormal,
							true), "Start Google Search\n",
					"MENU.SEARCH");
			MenuItems.add(SearchMenu);

			// Add desktop add item
			MenuItem DesktopAddMenu = new MenuItem(
					"Add to desktop",
					ThemeHandler.getDrawable(
							ThemeHandler.SELECTED_THEME.Icons.Icon_DesktopSettings.DrawableNormal,
							true),
					"Add items to the desktop and set the desired wallpaper",
					"MENU.DESKTOPADD");
			MenuItems.add(DesktopAddMenu);

			// Add settings item
			MenuItem SettingsMenu = new MenuItem(
					"Settings",
					ThemeHandler.getDrawable(
							ThemeHandler.SELECTED_THEME.Icons.Icon_ControlPanel.DrawableNormal,
							true),
					"Configure your device and personalize your homescreen",
					"MENU.SETTINGS.CONTROLPANEL");
			MenuItems.add(SettingsMenu);
		}

		// Load the menu
		super.Load(null, MenuStyle.Listview);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Get the desired item
		MenuItem itemClicked = ((MenuItem) menuAdapter.getItem(position));
		// For the submenu entries, the tag doubles as the identity passed to showMenu.
		if (itemClicked.Tag == "MENU.APPLICATIONS") {
			getMenuContainer().showMenu("MENU.APPLICATIONS");
		}
		if (itemClicked.Tag == "MENU.SETTINGS.CONTROLPANEL") {
			getMenuContainer().showMenu("MENU.SETTINGS.CONTROLPANEL");
		}
		// The menu is closed before the search is started.
		if (itemClicked.Tag == "MENU.SEARCH") {
			((ViewController) GDE.getActiveInstance()
					.getController(ViewController.VIEW_CONTROLLER))
					.getMenu().Close(false);

			mSearchManager = (SearchManager) getContext().getSystemService(
					Context.SEARCH_SERVICE);

			Bundle appSearchData = new Bundle();
			// Arguments are an empty initial query, the query text selected, GDE's component as
			// the launching activity, an empty app-data bundle, and true for global search.
			mSearchManager.startSearch("", true,
					GDE.getActiveInstance().getComponentName(), appSearchData,
					true);
		}
		// As with search, the menu is closed first, then control passes to GDE's addItems.
		if (itemClicked.Tag == "MENU.DESKTOPADD") {
			((ViewController) GDE.getActiveInstance()
					.getController(ViewController.VIEW_CONTROLLER))
					.getMenu().Close(false);
			GDE.getActiveInstance().addItems(false);
		}
	}
}
