/*
 * A themed menu list row that recolours its title and description as its press state changes and
 * serves as a drop target for dragged applications and folders. MenuAdapter tags each row with its
 * MenuItem. acceptDrop checks that item's DropTarget flag. onDrop treats the item's Tag as the
 * destination folder, saves the moved item through the item facade and then rebuilds the
 * applications menu.
 */
package com.valberen.gde.gui.views.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valberen.gde.GDE;
import com.valberen.gde.R;
import com.valberen.gde.controllers.ViewController;
import com.valberen.gde.data.types.ApplicationItem;
import com.valberen.gde.data.types.BaseItem;
import com.valberen.gde.data.types.UserFolderItem;
import com.valberen.gde.gui.input.dragdrop.DragSource;
import com.valberen.gde.gui.input.dragdrop.DropTarget;
import com.valberen.gde.resources.ThemeHandler;

public class ListViewItem extends LinearLayout implements DropTarget {
	TextView ListViewTitle;
	TextView ListViewDescription;

	public ListViewItem(Context context) {
		super(context);
	}

	public static class ViewHolder {
		TextView Title;
		TextView Description;
		ImageView Image;
	}

	/**
	 * MenuAdapter replaces this with a holder filled with the row's title, description and icon
	 * views.
	 */
	public ViewHolder holder = new ViewHolder();

	public ListViewItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// The child views are looked up again on every state change, and nothing is recoloured
		// until both exist, because this can run before the children are in place.
		ListViewTitle = (TextView) findViewById(R.id.TextViewMenuTitle);
		ListViewDescription = (TextView) findViewById(R.id.TextViewMenuDescription);
		if (ListViewTitle != null && ListViewDescription != null) {
			// Pressed takes priority over selected, and any other state gets the normal colours.
			if (isPressed()) {
				ListViewTitle
						.setTextColor(ThemeHandler
								.getColor(ThemeHandler.SELECTED_THEME.Global.ListItem.ColorPressed));
				ListViewDescription
						.setTextColor(ThemeHandler
								.getColor(ThemeHandler.SELECTED_THEME.Global.ListItemDescription.ColorPressed));
			} else if (isSelected()) {
				ListViewTitle
					.setTextColor(ThemeHandler
							.getColor(ThemeHandler.SELECTED_THEME.Global.ListItem.ColorFocused));
				ListViewDescription
						.setTextColor(ThemeHandler
								.getColor(ThemeHandler.SELECTED_THEME.Global.ListItemDescription.ColorFocused));
			} else {
				ListViewTitle
						.setTextColor(ThemeHandler
								.getColor(ThemeHandler.SELECTED_THEME.Global.ListItem.ColorNormal));
				ListViewDescription
						.setTextColor(ThemeHandler
								.getColor(ThemeHandler.SELECTED_THEME.Global.ListItemDescription.ColorNormal));
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Inflation is finished here, so the children can be found and given their normal colours
		// once.
		ListViewTitle = (TextView) findViewById(R.id.TextViewMenuTitle);
		ListViewDescription = (TextView) findViewById(R.id.TextViewMenuDescription);
		if (ListViewTitle != null)
			ListViewTitle
					.setTextColor(ThemeHandler
							.getColor(ThemeHandler.SELECTED_THEME.Global.ListItem.ColorNormal));
		if (ListViewDescription != null)
			ListViewDescription
					.setTextColor(ThemeHandler
							.getColor(ThemeHandler.SELECTED_THEME.Global.ListItemDescription.ColorNormal));
	}

	@Override
	public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, 
			Object dragInfo) {
		// The tag is the MenuItem set by MenuAdapter.getView. A drop is accepted only when that
		// item allows drops and the payload is an application or a user folder.
		MenuItem item = (MenuItem)getTag();
		if(item.DropTarget) {
			if(dragInfo instanceof ApplicationItem || dragInfo instanceof UserFolderItem) {
				return true;
			}
		}
		return false;		
	}

	@Override
	public Rect estimateDropLocation(DragSource source, int x, int y,
			int xOffset, int yOffset, Object dragInfo, Rect recycle) {
		return null;
	}

	@Override
	public void onDragEnter(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {
		// A black background marks the row under the drag, and onDragExit sets it back to
		// transparent.
		this.setBackgroundColor(Color.BLACK);
	}

	@Override
	public void onDragExit(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {
		this.setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	public void onDragOver(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {
		
	}

	@Override
	public void onDrop(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {		
		MenuItem item = (MenuItem)getTag();
		// The target row's Tag is taken to be the folder that receives the drop.
		UserFolderItem folder = (UserFolderItem)item.Tag;
		if(dragInfo instanceof ApplicationItem) {
			ApplicationItem app = (ApplicationItem)dragInfo;
			app.Container = BaseItem.ContainerType.Folder;
			app.SubContainer = folder.Id;
			// An Id of 0 marks an application that is not yet stored, so it is inserted; otherwise
			// its existing record is moved into the folder by an update.
			if(app.Id==0)
				GDE.getActiveInstance().getItemFacade().insertItem(app);
			else
				GDE.getActiveInstance().getItemFacade().updateItem(app);
		}
		if(dragInfo instanceof UserFolderItem) {
			UserFolderItem dragfolder = (UserFolderItem)dragInfo;
			// A dropped folder is moved back to the menu container whichever row it landed on; the
			// target folder is not used for it.
			dragfolder.Container = BaseItem.ContainerType.Menu;
			GDE.getActiveInstance().getItemFacade().updateItem(dragfolder);
		}
		((ViewController)GDE.getActiveInstance().getController(ViewController.VIEW_CONTROLLER)).getMenu().getMenuContainer().showMenu("MENU.APPLICATIONS");
	}

}
