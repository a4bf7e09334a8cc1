/*
 * Toolbar action that shows the contacts list by sending ACTION_VIEW with a content URI for
 * people, started through the active instance's activity controller; a dropped object triggers
 * nothing.
 */
package com.valberen.gde.gui.views.toolbar.actions;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.valberen.gde.GDE;
import com.valberen.gde.resources.ThemeHandler;

public class ActionContacts implements ToolbarAction{

	@Override
	public void ExecuteAction() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// The URI names the people collection rather than a single row, which is why no contact id
		// follows the trailing slash.
		intent.setData(Uri.parse("content://contacts/people/"));
		GDE.getActiveInstance().getActivityController().startActivitySafely(intent);		
	}

	@Override
	public void ExecuteAction(Object droppedObject) {
	}

	@Override
	public String getTitle() {
		return "Contacts";
	}

	@Override
	public String getName() {
		return "Contacts";
	}

	@Override
	public Drawable getDrawable() {
		return ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Deprecated.ToolbarContacts.DrawableNormal, true);
	}

	@Override
	public Drawable getDrawablePressed() {
		return ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Deprecated.ToolbarContacts.DrawablePressed, true);
	}
	
	@Override
	public boolean isSelectable() {
		return true;
	}
}
