/*
 * Unlike the other toolbar actions here, this one does its work on a drop, removing the dropped
 * item through the item facade, while a plain tap does nothing; it reports itself as not
 * selectable, so ToolbarActions leaves it out of the spinner list.
 */
package com.valberen.gde.gui.views.toolbar.actions;

import android.graphics.drawable.Drawable;

import com.valberen.gde.GDE;
import com.valberen.gde.data.types.BaseItem;
import com.valberen.gde.resources.ThemeHandler;

public class ActionDelete implements ToolbarAction{
			
	@Override
	public void ExecuteAction() {
	}

	@Override
	public void ExecuteAction(Object droppedObject) {
		// The dropped object must be a BaseItem, or the cast throws ClassCastException.
		GDE.getActiveInstance().getItemFacade().removeItem((BaseItem)droppedObject);
	}

	@Override
	public String getTitle() {
		return "Delete";
	}

	@Override
	public String getName() {
		return "Delete";
	}

	@Override
	public Drawable getDrawable() {
		return ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Deprecated.ToolbarDelete.DrawableNormal, true);
	}

	@Override
	public Drawable getDrawablePressed() {
		return ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Deprecated.ToolbarDelete.DrawablePressed, true);
	}
	
	@Override
	public boolean isSelectable() {
		return false;
	}
}
