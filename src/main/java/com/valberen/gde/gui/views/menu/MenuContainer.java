/*
 * Hosts one menu at a time as its only child, swapping it by identity string and keeping the menu
 * handle's title, back and switch buttons in step. showMenu recycles the current menu, builds a
 * new one through getMenu, loads it and adds it to fill the container. showPreviousMenu steps back
 * along the active menu's previous-menu link. onCreate finds the handle, and onLoadDrawables
 * applies the theme background and reloads the active menu.
 */
package com.valberen.gde.gui.views.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.widget.LinearLayout;

import com.valberen.gde.GDE;
import com.valberen.gde.R;
import com.valberen.gde.controllers.ActivityController;
import com.valberen.gde.gui.views.generic.GDEView;
import com.valberen.gde.gui.views.menu.dialogs.DialogCreateFolder;
import com.valberen.gde.gui.views.menu.menus.BaseMenu;
import com.valberen.gde.gui.views.menu.menus.MenuApplications;
import com.valberen.gde.gui.views.menu.menus.MenuApplicationsFolder;
import com.valberen.gde.gui.views.menu.menus.MenuApplicationsInstalled;
import com.valberen.gde.gui.views.menu.menus.MenuControlPanel;
import com.valberen.gde.gui.views.menu.menus.MenuMain;
import com.valberen.gde.resources.ThemeHandler;

public class MenuContainer extends LinearLayout implements GDEView {

	public void hideCurrentMenu() {
		// The menu is recycled before its view is removed and the field is cleared; with no active
		// menu this does nothing.
		if (mActiveMenu != null) {
			mActiveMenu.Recycle();
			removeAllViews();
			mActiveMenu = null;
		}
	}

	public void showMenu(String MenuIdentity) {
		try {
			// Any exception while building or loading the menu is logged under "MenuView" and
			// swallowed, leaving the container in whatever state it had reached.
			hideCurrentMenu();
			mActiveMenu = getMenu(MenuIdentity);
			mActiveMenuIdentity = MenuIdentity;
			mActiveMenu.Load();
			// The handle is null until onCreate has run; in that case the menu is shown without
			// updating the handle.
			if (handle != null) {
				handle.setTitle(mActiveMenu.Title);
				// Back is enabled only when the menu names a previous menu.
				if (mActiveMenu.getPreviousMenu() == null)
					handle.setBackEnabled(false);
				else
					handle.setBackEnabled(true);

				handle.setSwitchEnabled(mActiveMenu.getSwitchEnabled());
			}
			addView(mActiveMenu,
					android.view.ViewGroup.LayoutParams.FILL_PARENT,
					android.view.ViewGroup.LayoutParams.FILL_PARENT);
		} catch (Exception ex) {
			Log.d("MenuView", "Error while loading menu: " + ex.getMessage());
		}
	}

	public void showMenu(String MenuIdentity, int CustomId) {
		try {
			hideCurrentMenu();
			mActiveMenu = getMenu(MenuIdentity);
			mActiveMenuIdentity = MenuIdentity;
			// The custom id is set before Load, so the menu already has it while loading.
			mActiveMenu.CustomId = CustomId;
			mActiveMenu.Load();
			// Here the handle is used directly, so onCreate must have set it first; otherwise the
			// exception is logged and the new menu is not added.
			handle.setTitle(mActiveMenu.Title);
			if (mActiveMenu.getPreviousMenu() == null)
				handle.setBackEnabled(false);
			else
				handle.setBackEnabled(true);

			handle.setSwitchEnabled(mActiveMenu.getSwitchEnabled());
			addView(mActiveMenu,
					android.view.ViewGroup.LayoutParams.FILL_PARENT,
					android.view.ViewGroup.LayoutParams.FILL_PARENT);

		} catch (Exception ex) {
			Log.d("MenuView", "Error while loading menu: " + ex.getMessage());
		}
	}

	public boolean showPreviousMenu() {
		// Requires an active menu, and returns false when that menu names no previous one.
		if (mActiveMenu.getPreviousMenu() == null) {
			return false;
		}
		showMenu(mActiveMenu.getPreviousMenu());
		return true;
	}

	private BaseMenu mActiveMenu;
	private String mActiveMenuIdentity;

	public BaseMenu getActiveMenu() {
		return mActiveMenu;
	}

	public String getActiveMenuIdentity() {
		return mActiveMenuIdentity;
	}

	public BaseMenu getMenu(String MenuIdentity) {
		try {
			// Identities match case-insensitively, and each call builds a fresh menu. An unknown
			// or null identity, or a constructor that throws, falls back to a new main menu.
			if (MenuIdentity.equalsIgnoreCase("MENU.MAIN"))
				return new MenuMain(GDE.getActiveInstance());
			if (MenuIdentity.equalsIgnoreCase("MENU.APPLICATIONS"))
				return new MenuApplications(GDE.getActiveInstance());
			if (MenuIdentity.equalsIgnoreCase("MENU.APPLICATIONS.INSTALLED"))
				return new MenuApplicationsInstalled(GDE.getActiveInstance());
			if (MenuIdentity.equalsIgnoreCase("MENU.APPLICATIONS.FOLDER"))
				return new MenuApplicationsFolder(GDE.getActiveInstance());
			if (MenuIdentity.equalsIgnoreCase("MENU.SETTINGS.CONTROLPANEL"))
				return new MenuControlPanel(GDE.getActiveInstance());
			if (MenuIdentity.equalsIgnoreCase("MENU.APPLICATIONS.ADDFOLDER"))
				return new DialogCreateFolder(GDE.getActiveInstance());
		} catch (Exception e) {
		}
		return new MenuMain(GDE.getActiveInstance());
	}

	public MenuContainer(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	private Drawable mBackgroundDrawable;
	private MenuHandle handle;

	@Override
	public void onCreate() {
		handle = (MenuHandle) GDE.getActiveInstance().findViewById(
				R.id.menu_handle);
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onLoadDrawables() {
		// Rotation 0 uses the portrait background, and any other rotation uses the landscape one.
		if (ActivityController.SCREEN_ORIENTATION == Surface.ROTATION_0) {
			mBackgroundDrawable = ThemeHandler
					.getDrawable(
							ThemeHandler.SELECTED_THEME.GUI.Menu.DrawableNormal,
							false);
		} else {
			mBackgroundDrawable = ThemeHandler
					.getDrawable(
							ThemeHandler.SELECTED_THEME.GUI.Menu.DrawableLandscapeNormal,
							false);
		}
		setBackgroundDrawable(mBackgroundDrawable);
		// The active menu is loaded again after the background is applied.
		if (mActiveMenu != null)
			mActiveMenu.Load();
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onLoadData() {
	}
}
