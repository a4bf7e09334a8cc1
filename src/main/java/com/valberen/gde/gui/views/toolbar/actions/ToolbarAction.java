/*
 * Contract every toolbar button meets: labels, normal and pressed icons, selectability, and tap
 * and drop handlers.
 */
package com.valberen.gde.gui.views.toolbar.actions;

import android.graphics.drawable.Drawable;

public interface ToolbarAction {
	public String getTitle();
	public String getName();
	public Drawable getDrawable();
	public Drawable getDrawablePressed();
	public boolean isSelectable();
	
	void ExecuteAction();
	void ExecuteAction(Object droppedObject);
}
