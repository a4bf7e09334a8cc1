/*
 * Describes a user folder on the desktop. It adds only its item type and a clickable folder
 * shortcut view, and it persists through the base columns.
 */
package com.valberen.gde.data.types;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.valberen.gde.GDE;
import com.valberen.gde.R;
import com.valberen.gde.controllers.Controller;
import com.valberen.gde.controllers.ViewController;
import com.valberen.gde.gui.elements.FolderShortcut;
import com.valberen.gde.gui.views.desktop.Workspace;

public class UserFolderItem extends FolderItem {
	 
	public UserFolderItem() {
		super();  
		this.Type=ItemType.UserFolderItem;
	}
	
	public View createDefaultView() {   
		GDE controller = GDE.getActiveInstance();
		ViewController viewController = ((ViewController)controller.getController(Controller.VIEW_CONTROLLER));
		Workspace desktop = viewController.getDesktop();
		// Inflated with the current screen's layout as parent, without attaching to it. The tag
		// carries the item to the controller's click and long-click handlers.
		FolderShortcut folder = (FolderShortcut) controller.getLayoutInflater().inflate(R.layout.folder, (ViewGroup)desktop.getChildAt(desktop.getCurrentScreen()), false);
		folder.setTag(this);
		folder.setOnClickListener(controller);
		folder.setOnLongClickListener(controller);
		return folder;	
	} 
	
	@Override
	public void toContentValues(ContentValues cv) {
		super.toContentValues(cv); 
	}

	@Override
	public void fromCursor(Cursor c) {
		super.fromCursor(c); 
	} 
	
}
