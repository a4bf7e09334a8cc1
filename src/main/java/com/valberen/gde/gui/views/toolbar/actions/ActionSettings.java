/*
 * Toolbar action that opens the system Settings screen with Settings.ACTION_SETTINGS via the
 * active instance's activity controller; a dropped object does nothing, and its normal and pressed
 * icons come from the selected theme.
 */
package com.valberen.gde.gui.views.toolbar.actions;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.valberen.gde.GDE;
import com.valberen.gde.resources.ThemeHandler;

public class ActionSettings implements ToolbarAction{
	
	@Override
	public void ExecuteAction(Object droppedObject) {
	}

	@Override
	public void ExecuteAction() {
		// The intent carries only the action string and no data, which is enough for the platform
		// to find the Settings screen.
		Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
		GDE.getActiveInstance().getActivityController().startActivitySafely(intent);
	}

	@Override
	public String getTitle() {
		return "Settings";
	}

	@Override
	public String getName() {
		return "Settings";
	}
	
	@Override
	public Drawable getDrawable() {
		return ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Deprecated.ToolbarSettings.DrawableNormal, true);
	}

	@Override
	public Drawable getDrawablePressed() {
		return ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Deprecated.ToolbarSettings.DrawablePressed, true);
	}

	@Override
	public boolean isSelectable() {
		return true;
	}
}
