package com.valberen.gde.gui.views.toolbar.actions;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.valberen.gde.GDE;
import com.valberen.gde.resources.ThemeHandler;

public class ActionMessages implements ToolbarAction{
	

	@Override
	public void ExecuteAction() {
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms://"));
		GDE.getActiveInstance().getActivityController().startActivitySafely(intent);	
	}

	@Override
	public void ExecuteAction(Object droppedObject) {
	}

	@Override
	public String getTitle() {
		return "Send SMS";
	}

	@Override
	public String getName() {
		// getPositionForAction matches on this name, not on the title.
		return "SMS";
	}

	@Override
	public Drawable getDrawable() {
		return ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Deprecated.ToolbarSMS.DrawableNormal, true);
	}

	@Override
	public Drawable getDrawablePressed() {
		return ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Deprecated.ToolbarSMS.DrawablePressed, true);
	}

	@Override
	public boolean isSelectable() {
		return true;
	}
}
