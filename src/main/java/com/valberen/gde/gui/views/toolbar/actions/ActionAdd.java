/*
 * Toolbar action that, when run without a dropped object, asks the active GDE instance to add
 * items; a drop does nothing, and its normal and pressed icons come from the selected theme.
 */
package com.valberen.gde.gui.views.toolbar.actions;

import android.graphics.drawable.Drawable;

import com.valberen.gde.GDE;
import com.valberen.gde.resources.ThemeHandler;

public class ActionAdd implements ToolbarAction{
	@Override
	public void ExecuteAction() {
		// Passes false to addItems; what that flag selects is decided inside GDE.
		GDE.getActiveInstance().addItems(false);
	}

	@Override
	public void ExecuteAction(Object droppedObject) {
	}

	@Override
	public String getTitle() {
		return "Add";
	}

	@Override
	public String getName() {
		return "Add";
	}

	@Override
	public Drawable getDrawable() {
		return ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Deprecated.ToolbarAdd.DrawableNormal, true);
	}

	@Override
	public Drawable getDrawablePressed() {
		return ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Deprecated.ToolbarAdd.DrawablePressed, true);
	}

	@Override
	public boolean isSelectable() {
		return true;
	}
}
