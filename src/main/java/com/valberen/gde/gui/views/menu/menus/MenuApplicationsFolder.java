/*
 * Menu page listing the applications stored in one user folder, whose item id is read from
 * CustomId. Load() fetches the folder for the title and builds one row per stored item in
 * sort-index order. It then shows them as a list or grid according to MenuSettings.VIEW_TYPE. Any
 * exception thrown during Load() is caught there without being rethrown. A click closes the menu
 * and launches the app; a long press in touch mode starts a move drag of the app and closes the
 * menu. Once that drag completes, the folder reloads.
 */
package com.valberen.gde.gui.views.menu.menus;

import android.content.Context;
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
import com.valberen.gde.data.types.UserFolderItem;
import com.valberen.gde.gui.elements.ApplicationShortcut;
import com.valberen.gde.gui.input.dragdrop.DragController;
import com.valberen.gde.gui.input.dragdrop.DragSource;
import com.valberen.gde.gui.views.generic.BubbleTextView;
import com.valberen.gde.gui.views.menu.MenuItem;
import com.valberen.gde.gui.views.window.WindowFrame;
import com.valberen.gde.resources.ItemHandler;
import com.valberen.gde.settings.MenuSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class MenuApplicationsFolder extends BaseMenu implements DragSource {

	private final ArrayList<BaseItem> Applications = new ArrayList<BaseItem>();
	private BubbleTextView dragView;

	/**
	 * Set by Load() from CustomId.
	 */
	private UserFolderItem folder;

	public MenuApplicationsFolder(Context context) {
		super(context);
		dragView = (ApplicationShortcut) GDE.getActiveInstance().getLayoutInflater().inflate(R.layout.application, this, false);
		dragView.setLayoutParams(new LinearLayout.LayoutParams((int) (80 * ActivityController.DENSITY), (int) (100 * ActivityController.DENSITY)));
		addView(dragView);
	}

	public MenuApplicationsFolder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void Load() {

		// Cleared before the lookup, so a Load() that fails partway leaves no rows from the
		// previous folder.
		MenuItems.clear();

		try {
			// CustomId must hold the id of a stored UserFolderItem before Load(); any other type
			// makes this cast throw into the catch below.
			folder = (UserFolderItem) GDE.getActiveInstance().getItemFacade().getItem(CustomId);

			Title = folder.Title;

			// Add application
			Applications.clear();
			Applications.addAll(GDE.getActiveInstance().getItemFacade().getItems(BaseItem.ContainerType.Folder, CustomId));
			Collections.sort(Applications, ItemHandler.SORTINDEX_ORDER);

			for (Iterator<BaseItem> iter = Applications.iterator(); iter.hasNext();) {
				// Every item in the folder is cast to ApplicationItem; any other type throws, and
				// the catch then ends Load() before super.Load is reached.
				ApplicationItem app = (ApplicationItem) iter.next();

				MenuItem ApplicationMenu = new MenuItem();
				ApplicationMenu.Title = app.Title;
				ApplicationMenu.Description = "";
				ApplicationMenu.Tag = app;

				MenuItems.add(ApplicationMenu);
			}
			Applications.clear();

			// The comparison ignores case, and any value other than the list-view setting selects
			// the grid.
			if (MenuSettings.VIEW_TYPE.equalsIgnoreCase(MenuSettings.VIEW_TYPE_LISTVIEW)) {
				super.Load(null, MenuStyle.Listview);
			} else {
				super.Load(null, MenuStyle.Grid);
			}

		} catch (Exception e) {

		}

	}

	@Override
	public void PostLoad() {
		// Fast scrolling is switched on for the list even when the grid is the visible view.
		mListview.setFastScrollEnabled(true);
		super.PostLoad();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ViewController viewController = (ViewController) GDE.getActiveInstance().getController(ViewController.VIEW_CONTROLLER);
		viewController.getMenu().Close(false);

		MenuItem itemClicked = (MenuItem) menuAdapter.getItem(position);
		// Load() only adds application rows, so each Tag here is an ApplicationItem.
		ApplicationItem app = (ApplicationItem) itemClicked.Tag;
		app.setLaunchIntent();
		GDE.getActiveInstance().getActivityController().startActivitySafely(app.LaunchIntent);

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		if (!view.isInTouchMode()) {
			return false;
		}

		MenuItem itemLongClicked = (MenuItem) menuAdapter.getItem(position);
		ApplicationItem app = (ApplicationItem) itemLongClicked.Tag;

		ViewController viewController = (ViewController) GDE.getActiveInstance().getController(ViewController.VIEW_CONTROLLER);

		dragView.setCompoundDrawablesWithIntrinsicBounds(null, app.getIcon(), null, null);
		dragView.setText(app.Title);
		dragView.setTag(app);

		WindowFrame dragger = viewController.getWindowFrame(); 
		// The app is both the drag view's tag and the drag info given to drop targets.
		dragger.startDrag(dragView, this, app, DragController.DRAG_ACTION_MOVE);

		viewController.getMenu().Close(false);

		// Returns false from the base class, so the long click counts as not consumed even though
		// a drag started.
		return super.onItemLongClick(parent, view, position, id);
	}

	@Override
	public String getPreviousMenu() {
		return "MENU.APPLICATIONS";
	}

	@Override
	public boolean getSwitchEnabled() {
		// Unlike BaseMenu and the top-level applications page, this page reports switching as
		// enabled.
		return true;
	}

	@Override
	public void onDropCompleted(View target, boolean success) {

		// Reloads whether or not the drop succeeded, so an app moved out of the folder disappears
		// from the rows.
		this.Load();
	}

	@Override
	public void setDragger(DragController dragger) {
	}

}
