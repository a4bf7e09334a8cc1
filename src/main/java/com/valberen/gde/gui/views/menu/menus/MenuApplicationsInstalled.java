package com.valberen.gde.gui.views.menu.menus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.valberen.gde.GDE;
import com.valberen.gde.R;
import com.valberen.gde.controllers.ViewController;
import com.valberen.gde.data.types.ApplicationItem;
import com.valberen.gde.gui.elements.ApplicationShortcut;
import com.valberen.gde.gui.input.dragdrop.DragController;
import com.valberen.gde.gui.input.dragdrop.DragSource;
import com.valberen.gde.gui.views.generic.BubbleTextView;
import com.valberen.gde.gui.views.menu.MenuItem;
import com.valberen.gde.gui.views.window.WindowFrame;
import com.valberen.gde.settings.MenuSettings;

import java.util.ArrayList;

/**
 * Lists every installed application except this launcher, launches one on tap, and lets a long
 * press drag it out through the window frame.
 */
public class MenuApplicationsInstalled extends BaseMenu implements DragSource {

	private BubbleTextView dragView;

	public MenuApplicationsInstalled(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MenuApplicationsInstalled(Context context) {
		super(context);

		// Register this menu with the application facade
		GDE.getActiveInstance().getApplicationFacade().registerMenu(this);

		// The drag view is inflated once and reused for every long-press drag; it must be an
		// ApplicationShortcut, or this cast fails at construction.
		dragView = (ApplicationShortcut) GDE.getActiveInstance()
				.getLayoutInflater()
				.inflate(R.layout.application, this, false);

		// A fixed 80 by 100 pixel size is given because the view is inflated without attaching to
		// a parent, so it has no layout params of its own.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(80,
				100);
		dragView.setLayoutParams(params);

		addView(dragView);
	}

	@Override
	public void Load() {
		Title = "All Applications";

		// Clear the menu array
		MenuItems.clear();

		// get all applications known to the application facade
		final int appCount = GDE.getActiveInstance().getApplicationFacade()
				.getApplications().size();
		ArrayList<ApplicationItem> items = GDE.getActiveInstance()
				.getApplicationFacade()
				.getApplications();

		// create a default array
		ArrayList<String> itemsArray = new ArrayList<String>();

		// add every application except GDE itself
		for (int i = 0; i < appCount; i++) {
			// Any exception while building one entry, such as a null launch intent, only skips
			// that application; the rest of the list still loads.
			try {
				// Get the details
				ApplicationItem app = items.get(i);
				// Any application whose launch intent text contains this package name is left out,
				// so the launcher does not list itself.
				if (!app.LaunchIntent.toString().contains("com.valberen.gde")) {
					MenuItem ApplicationMenu = new MenuItem();
					ApplicationMenu.Title = app.Title;
					ApplicationMenu.Description = "";
					ApplicationMenu.Tag = app;

					// Add the item
					MenuItems.add(ApplicationMenu);

					// Remember the launch intent
					itemsArray.add(app.LaunchIntent.toString());
				}
			} catch (Exception ex) {
			}
		}

		// Clear temp array
		itemsArray.clear();

		// load as listview or grid depending on the settings
		if (MenuSettings.VIEW_TYPE
				.equalsIgnoreCase(MenuSettings.VIEW_TYPE_LISTVIEW)) {
			// The list or grid layout follows the menu view-type setting, compared without regard
			// to case.
			super.Load(null, MenuStyle.Listview);
		} else {
			super.Load(null, MenuStyle.Grid);
		}
	}

	@Override
	public void PostLoad() {
		// Enables fast scroll
		mListview.setFastScrollEnabled(true);

		// Main post loading
		super.PostLoad();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Close the menu
		ViewController viewController = ((ViewController) GDE.getActiveInstance()
				.getController(ViewController.VIEW_CONTROLLER));
		viewController.getMenu().Close(false);

		// Get the desired item
		MenuItem itemClicked = ((MenuItem) menuAdapter.getItem(position));

		// Get the application item
		ApplicationItem app = (ApplicationItem) itemClicked.Tag;
		// The launch intent is rebuilt before starting, since it may be stale from when the list
		// was loaded.
		app.setLaunchIntent();
		// Start the app
		GDE.getActiveInstance().getActivityController()
				.startActivitySafely(app.LaunchIntent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// read from touch only
		if (!view.isInTouchMode())
			return false;

		// Get the desired item
		MenuItem itemLongClicked = ((MenuItem) menuAdapter.getItem(position));

		// Get the application item
		ApplicationItem app = (ApplicationItem) itemLongClicked.Tag;

		// Retrieve the viewController
		ViewController viewController = ((ViewController) GDE.getActiveInstance()
				.getController(ViewController.VIEW_CONTROLLER));

		// set the dragView with the selected item
		dragView.setCompoundDrawablesWithIntrinsicBounds(null, app.getIcon(), null, null);
		dragView.setText(app.Title);
		dragView.setTag(app);
		// The shared drag view is refilled with the pressed item's icon, title and tag before each
		// drag, because it still holds the previous item's data.
		dragView.init();

		// Get the windowframe
		WindowFrame dragger = viewController.getWindowFrame();

		// Start dragging the item
		dragger.startDrag(dragView, this, app, DragController.DRAG_ACTION_MOVE);

		// Close the menu
		viewController.getMenu().Close(false);

		return super.onItemLongClick(parent, view, position, id);
	}

	@Override
	public void setDragger(DragController dragger) {
	}

	@Override
	public String getPreviousMenu() {
		// Going back from this menu returns to the applications menu.
		return "MENU.APPLICATIONS";
	}

	@Override
	public boolean getSwitchEnabled() {
		return true;
	}

	@Override
	public void onDropCompleted(View target, boolean success) {
		ViewController viewController = ((ViewController) GDE.getActiveInstance()
				.getController(ViewController.VIEW_CONTROLLER));
		// Identities are compared with ==, so this only matches when the active identity is the
		// same String instance as this literal.
		if (viewController.getMenu().getMenuContainer().getActiveMenuIdentity() == "MENU.APPLICATIONS.INSTALLED") {
			viewController.getMenu().getMenuContainer()
					.showMenu("MENU.APPLICATIONS.INSTALLED");
		}
	}
}
