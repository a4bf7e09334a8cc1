/*
 * Toolbar action that opens a fixed web address in whatever activity handles ACTION_VIEW, launched
 * through the active instance's activity controller; dropped objects are ignored and the icons
 * come from the selected theme.
 */
package com.valberen.gde.gui.views.toolbar.actions;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.valberen.gde.GDE;
import com.valberen.gde.resources.ThemeHandler;

public class ActionBrowse implements ToolbarAction{

	@Override
	public void ExecuteAction() {
		// The URI is parsed from a constant string, so the target never depends on user input.
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com"));
		GDE.getActiveInstance().getActivityController().startActivitySafely(intent);	
	}

	@Override
	public void ExecuteAction(Object droppedObject) {
	}

	@Override
	public String getTitle() {
		return "Browse";
	}

	@Override
	public String getName() {
		return "Browse";
	}

	@Override
	public Drawable getDrawable() {
		return ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Deprecated.ToolbarBrowser.DrawableNormal, true);
	}

	@Override
	public Drawable getDrawablePressed() {
		return ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Deprecated.ToolbarBrowser.DrawablePressed, true);
	}
	
	@Override
	public boolean isSelectable() {
		return true;
	}
}
