/*
 * Top-level applications menu page, always shown as a list. Rows are an "all applications" entry,
 * then user folders and applications from the menu container in sort-index order, then a
 * create-folder entry. Clicks route on each MenuItem's Tag: menu key strings and folders open
 * other menus through the MenuContainer, and applications launch. A long press in touch mode
 * starts a move drag of a folder or application through the window frame. As a drop target it
 * accepts those two item types, stores them in the menu container and reloads. Load() registers
 * this page as a drag listener and Recycle() unregisters it.
 */
package com.valberen.gde.gui.views.menu.menus;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.valberen.gde.GDE;
import com.valberen.gde.R;
import com.valberen.gde.controllers.ActivityController;
import com.valberen.gde.controllers.ViewController;
import com.valberen.gde.data.types.ApplicationItem;
import com.valberen.gde.data.types.BaseItem;
import com.valberen.gde.data.types.FolderItem;
import com.valberen.gde.data.types.UserFolderItem;
import com.valberen.gde.gui.elements.ApplicationShortcut;
import com.valberen.gde.gui.elements.FolderShortcut;
import com.valberen.gde.gui.input.dragdrop.DragController;
import com.valberen.gde.gui.input.dragdrop.DragSource;
import com.valberen.gde.gui.input.dragdrop.DropTarget;
import com.valberen.gde.gui.views.generic.BubbleTextView;
import com.valberen.gde.gui.views.menu.MenuItem;
import com.valberen.gde.gui.views.window.WindowFrame;
import com.valberen.gde.resources.ItemHandler;
import com.valberen.gde.resources.ThemeHandler;

import java.util.ArrayList;
import java.util.Collections;

public class MenuApplications extends BaseMenu implements DragController.DragListener, DropTarget, DragSource {

	/**
	 * Scratch list used only inside Load(), which fills it, iterates it and clears it again.
	 */
	private final ArrayList<BaseItem> FolderItems = new ArrayList<BaseItem>();
	/**
	 * Each drag view is inflated once, added as a child, and refilled with icon, title and tag
	 * each time a drag starts.
	 */
	private BubbleTextView dragViewFolder;
	private BubbleTextView dragViewShortcut;

	public MenuApplications(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public MenuApplications(Context context) {
		super(context);
		dragViewShortcut = (ApplicationShortcut) GDE.getActiveInstance().getLayoutInflater().inflate(R.layout.application, this, false);
		// Size is 80 by 100 density-independent units scaled by DENSITY; at a density of 2.0 that
		// is 160 by 200 pixels.
		dragViewShortcut.setLayoutParams(new LinearLayout.LayoutParams((int) (80 * ActivityController.DENSITY), (int) (100 * ActivityController.DENSITY)));
		addView(dragViewShortcut);

		dragViewFolder = (FolderShortcut) GDE.getActiveInstance().getLayoutInflater().inflate(R.layout.folder, this, false);
		dragViewFolder.setLayoutParams(new LinearLayout.LayoutParams((int) (80 * ActivityController.DENSITY), (int) (100 * ActivityController.DENSITY)));
		addView(dragViewFolder);

	}

	@Override
	public void Load() {

		// Load() is called again after every drop, so the rows are rebuilt from scratch rather
		// than appended.
		MenuItems.clear();

		ViewController viewController = (ViewController) GDE.getActiveInstance().getController(ViewController.VIEW_CONTROLLER);
		// The listener is added on every Load(); Recycle() is where it is removed.
		viewController.getWindowFrame().addDragListener(this);

		Title = "Applications";

		// All applications
		MenuItem ApplicationMenu = new MenuItem("All applications", ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Icons.Icon_Folder.DrawableNormal, true), "Show all installed applications", "MENU.APPLICATIONS.INSTALLED");
		// The key given here is the same string that onItemClick compares against the row's Tag.
		MenuItems.add(ApplicationMenu);

		// Add folders
		FolderItems.clear();
		FolderItems.addAll(GDE.getActiveInstance().getItemFacade().getItems(BaseItem.ContainerType.Menu));
		// Row order follows ItemHandler.SORTINDEX_ORDER; items of any type other than the two
		// checked below are skipped.
		Collections.sort(FolderItems, ItemHandler.SORTINDEX_ORDER);
		for (BaseItem item : FolderItems) {

			if (item.Type == BaseItem.ItemType.UserFolderItem) {
				UserFolderItem folder = (UserFolderItem) item;

				// Each folder costs one extra item query to count its contents; a folder holding 3
				// items gets the description "Contains 3 items."
				int folderItemCount = GDE.getActiveInstance().getItemFacade().getItems(BaseItem.ContainerType.Folder, folder.Id).size();
				MenuItem FolderMenu = new MenuItem(folder.Title, ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Icons.Icon_FolderLive.DrawableNormal, true), "Contains " + folderItemCount + " items.", "");
				FolderMenu.Tag = folder;
				FolderMenu.DropTarget = true;

				MenuItems.add(FolderMenu);
			}

			if (item.Type == BaseItem.ItemType.ApplicationItem) {
				// Add application
				ApplicationItem app = (ApplicationItem) item;
				MenuItem AppMenu = new MenuItem();
				AppMenu.Title = app.Title;
				AppMenu.Description = "";
				// The item itself is kept as Tag, which is what onItemClick and onItemLongClick
				// read back to decide what to do.
				AppMenu.Tag = app;

				MenuItems.add(AppMenu);
			}

		}
		FolderItems.clear();

		// Create new folder
		MenuItem CreateFolderMenu = new MenuItem("Create new folder", ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Icons.Icon_FolderAdd.DrawableNormal, true), "Create new application folder", "MENU.APPLICATIONS.ADDFOLDER");
		MenuItems.add(CreateFolderMenu);

		// Unlike the folder menu, this page ignores MenuSettings and always uses the list style.
		super.Load(null, MenuStyle.Listview);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the adapter, which reads the MenuItems list built in Load().
		MenuItem itemClicked = (MenuItem) menuAdapter.getItem(position);

		// Open the applications menu
		if (itemClicked.Tag == "MENU.APPLICATIONS.INSTALLED") {
			getMenuContainer().showMenu("MENU.APPLICATIONS.INSTALLED");
		}

		// Open the folder creation menu
		if (itemClicked.Tag == "MENU.APPLICATIONS.ADDFOLDER") {
			getMenuContainer().showMenu("MENU.APPLICATIONS.ADDFOLDER");
		}

		// Open the folder
		if (itemClicked.Tag instanceof FolderItem) {

			UserFolderItem folder = (UserFolderItem) itemClicked.Tag;
			// The folder's Id travels with the menu key so the opened menu can look up which
			// folder to list.
			getMenuContainer().showMenu("MENU.APPLICATIONS.FOLDER", folder.Id);

		}

		// Open the application
		if (itemClicked.Tag instanceof ApplicationItem) {

			ViewController viewController = (ViewController) GDE.getActiveInstance().getController(ViewController.VIEW_CONTROLLER);
			viewController.getMenu().Close(false);

			ApplicationItem app = (ApplicationItem) itemClicked.Tag;
			// LaunchIntent is filled by setLaunchIntent(), so that call must come before the
			// intent is handed to startActivitySafely.
			app.setLaunchIntent();
			GDE.getActiveInstance().getActivityController().startActivitySafely(app.LaunchIntent);
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		ViewController viewController = (ViewController) GDE.getActiveInstance().getController(ViewController.VIEW_CONTROLLER);

		// Outside touch mode no drag starts and false reports the long click as not consumed.
		if (!view.isInTouchMode()) {
			return false;
		}
		
		MenuItem itemLongClicked = (MenuItem) menuAdapter.getItem(position);

		// Start dragging the item
		if (itemLongClicked.Tag instanceof BaseItem) {

			if (itemLongClicked.Tag instanceof UserFolderItem) {
				UserFolderItem folder = (UserFolderItem) itemLongClicked.Tag;

				dragViewFolder.setCompoundDrawablesWithIntrinsicBounds(null, ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Icons.Icon_Folder.DrawableNormal, true), null, null);
				dragViewFolder.setText(folder.Title);
				// The item is passed both as the view's tag and as drag info; acceptDrop and
				// onDrop receive that drag info.
				dragViewFolder.setTag(folder);

				WindowFrame dragger = viewController.getWindowFrame();
				dragger.startDrag(dragViewFolder, this, folder, DragController.DRAG_ACTION_MOVE);
			}

			if (itemLongClicked.Tag instanceof ApplicationItem) {
				ApplicationItem app = (ApplicationItem) itemLongClicked.Tag;

				dragViewShortcut.setCompoundDrawablesWithIntrinsicBounds(null, app.getIcon(), null, null);
				dragViewShortcut.setText(app.Title);
				dragViewShortcut.setTag(app);

				WindowFrame dragger = viewController.getWindowFrame();
				dragger.startDrag(dragViewShortcut, this, app, DragController.DRAG_ACTION_MOVE);
			}

			// The menu closes only when the pressed row holds a stored item; long presses on the
			// two key rows do nothing.
			viewController.getMenu().Close(false);
		}

		// The base method returns false, so the long click is reported as not consumed even after
		// a drag has started.
		return super.onItemLongClick(parent, view, position, id);
	}

	@Override
	public void Recycle() {
		// Removes the listener registered in Load() after the base class has released items and
		// adapters.
		super.Recycle();
		((ViewController) GDE.getActiveInstance().getController(ViewController.VIEW_CONTROLLER)).getWindowFrame().removeDragListener(this);
	}

	@Override
	public String getPreviousMenu() {
		return "MENU.MAIN";
	}

	@Override
	public boolean getSwitchEnabled() {
		return false;
	}

	@Override
	public int getDragListenerId() {
		return 96;
	}

	@Override
	public void onDragStart(View v, DragSource source, Object info, int dragAction) {

	}

	@Override
	public void onDragEnd() {
	}

	@Override
	public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
		// Only folders and applications are accepted, which keeps the BaseItem cast in onDrop
		// valid for accepted drops.
		return (dragInfo instanceof UserFolderItem || dragInfo instanceof ApplicationItem);
	}

	@Override
	public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo, Rect recycle) {
		return null;
	}

	@Override
	public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
	}

	@Override
	public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
	}

	@Override
	public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
	}

	@Override
	public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {

		BaseItem item = (BaseItem) dragInfo;

		item.Container = BaseItem.ContainerType.Menu;
		// An Id of 0 marks an item not yet stored, so it is inserted; any other Id is updated with
		// its new container.
		if (item.Id != 0) {
			GDE.getActiveInstance().getItemFacade().updateItem(item);
		} else {
			GDE.getActiveInstance().getItemFacade().insertItem(item);
		}

		this.MenuItems.clear();
		// Reloading rebuilds the rows so the dropped item appears in sort-index order.
		this.Load();

	}

	@Override
	public void onDropCompleted(View target, boolean success) {

		// Runs after a drag started from this page ends, whether or not the drop succeeded, so the
		// rows reflect where the item ended up.
		this.Load();
	}

	@Override
	public void setDragger(DragController dragger) {
	}
}
