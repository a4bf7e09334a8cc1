/*
 * Toolbar action that opens the phone dialer with an ACTION_DIAL intent through the activity
 * controller; drops are ignored and both icons come from the selected theme.
 */
package com.valberen.gde.gui.views.toolbar.actions;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.valberen.gde.GDE;
import com.valberen.gde.resources.ThemeHandler;

public class ActionCall implements ToolbarAction{
	@Override
	public void ExecuteAction() {
		// No data URI is set, so the dialer opens with no number filled in; the launch goes
		// through startActivitySafely instead of a direct startActivity.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_DIAL);
		GDE.getActiveInstance().getActivityController().startActivitySafely(intent);
	}

	@Override
	public void ExecuteAction(Object droppedObject) {
	}

	@Override
	public String getTitle() {
		return "Call";
	}

	@Override
	public String getName() {
		return "Call";
	}

	@Override
	public Drawable getDrawable() {
		return ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Deprecated.ToolbarCall.DrawableNormal, true);
	}

	@Override
	public Drawable getDrawablePressed() {
		return ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Deprecated.ToolbarCall.DrawablePressed, true);
	}
	
	@Override
	public boolean isSelectable() {
		return true;
	}
}
