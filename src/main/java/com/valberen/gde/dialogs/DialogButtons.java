/*
 * Lets the user choose what the left and right toolbar buttons and the menu and soft-menu buttons
 * do, and whether home previews are shown. onCreate copies the current static settings into
 * pending fields. It binds two spinners to the toolbar action adapter and two to a fixed list of
 * menu targets, tagging each so the single onItemSelected callback can tell them apart. Selections
 * change only the pending fields, and Close discards them. Save shows a progress dialog and posts
 * saveRunnable, which writes the pending values back, persists the settings, reloads a live
 * toolbar and closes the activity.
 */
package com.valberen.gde.dialogs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.valberen.gde.GDE;
import com.valberen.gde.GDEApplication;
import com.valberen.gde.R;
import com.valberen.gde.controllers.ViewController;
import com.valberen.gde.gui.views.toolbar.actions.ToolbarAction;
import com.valberen.gde.gui.views.toolbar.actions.ToolbarActions;
import com.valberen.gde.settings.ButtonSettings;
import com.valberen.gde.settings.MenuSettings;
import com.valberen.gde.settings.ToolbarSettings;

import java.util.ArrayList;

public class DialogButtons extends Activity implements
		AdapterView.OnItemSelectedListener {

	private ToolbarActions mToolbarActions = new ToolbarActions();
	/**
	 * One adapter instance backs both toolbar spinners, so a position from either spinner maps to
	 * the same ToolbarAction.
	 */
	private ToolbarActions.ToolbarActionAdapter SelectableAdapter;
	private MenuActionAdapter SelectableMenusAdapter;

	private Spinner spinnerLeft;
	private Spinner spinnerRight;
	private Spinner spinnerMenu;
	private Spinner spinnerSoftMenu;
	private Button btnClose;
	private Button btnSave;
	private CheckBox checkboxShowPreviews;

	public final ArrayList<SelectableMenu> SelectableMenus = new ArrayList<SelectableMenu>();

	private ProgressDialog mProgressDialog = null;

	/**
	 * Pending choices are seeded from the current settings in onCreate and changed by spinner
	 * selections. Only saveRunnable copies them back to the settings, so closing without saving
	 * leaves the settings as they were.
	 */
	private String mMenuAction = "";
	private String mSoftMenuAction = "";
	private String mLeftAction = "";
	private String mRightAction = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_buttons);

		mToolbarActions.Load();

		mMenuAction = MenuSettings.MENU_BUTTON_ACTION;
		mSoftMenuAction = MenuSettings.MENU_SOFTBUTTON_ACTION;
		mLeftAction = ToolbarSettings.ACTION_LEFT;
		mRightAction = ToolbarSettings.ACTION_RIGHT;

		checkboxShowPreviews = (CheckBox)findViewById(R.id.CheckBoxShowPreviews);
		checkboxShowPreviews.setChecked(ButtonSettings.HOME_PREVIEW_ENABLED);
		
		SelectableAdapter = mToolbarActions.getToolbarActionAdapter();

		spinnerLeft = (Spinner) findViewById(R.id.SpinnerLeftButton);
		spinnerLeft.setAdapter(SelectableAdapter);
		spinnerLeft.setSelection(SelectableAdapter
				.getPositionForAction(mLeftAction));
		// All four spinners share this activity as their listener, so the tag is what
		// onItemSelected uses to tell which one fired.
		spinnerLeft.setTag("Left");
		spinnerLeft.setOnItemSelectedListener(this);

		spinnerRight = (Spinner) findViewById(R.id.SpinnerRightButton);
		spinnerRight.setAdapter(SelectableAdapter);
		spinnerRight.setSelection(SelectableAdapter
				.getPositionForAction(mRightAction));
		spinnerRight.setTag("Right");
		spinnerRight.setOnItemSelectedListener(this);

		// Cleared first so the list holds exactly these five entries. Their order fixes the
		// spinner positions, and entry 0, the last known menu, is what getPositionForAction
		// returns for an unknown action.
		SelectableMenus.clear();
		SelectableMenus.add(new SelectableMenu("MENU.LASTKNOWN",
				"Last known menu"));
		SelectableMenus.add(new SelectableMenu("MENU.MAIN", "Main GDE menu"));
		SelectableMenus.add(new SelectableMenu("MENU.APPLICATIONS",
				"Applications menu"));
		SelectableMenus.add(new SelectableMenu("MENU.APPLICATIONS.INSTALLED",
				"All applications menu"));
		SelectableMenus.add(new SelectableMenu("MENU.SETTINGS.CONTROLPANEL",
				"Control Panel"));

		SelectableMenusAdapter = new MenuActionAdapter(this, SelectableMenus);

		spinnerMenu = (Spinner) findViewById(R.id.SpinnerMenuButton);
		spinnerMenu.setAdapter(SelectableMenusAdapter);
		spinnerMenu.setSelection(SelectableMenusAdapter
				.getPositionForAction(MenuSettings.MENU_BUTTON_ACTION));
		spinnerMenu.setTag("Menu");
		spinnerMenu.setOnItemSelectedListener(this);

		spinnerSoftMenu = (Spinner) findViewById(R.id.SpinnerSoftMenuButton);
		spinnerSoftMenu.setAdapter(SelectableMenusAdapter);
		spinnerSoftMenu.setSelection(SelectableMenusAdapter
				.getPositionForAction(MenuSettings.MENU_SOFTBUTTON_ACTION));
		spinnerSoftMenu.setTag("SoftMenu");
		spinnerSoftMenu.setOnItemSelectedListener(this);

		btnClose = (Button) findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mProgressDialog = ProgressDialog.show(DialogButtons.this,
						"Please wait...", "Saving settings...", true);
				save();
			}
		});
	}

	public void save() {
		// A Handler made here is bound to the UI thread that ran the Save click. saveRunnable
		// therefore runs on that thread about 500 ms later, after the progress dialog has been put
		// up, rather than inside the click.
		Handler handler = new Handler();
		handler.postDelayed(new saveRunnable(), 500);
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		try {

			// The tags are string literals, which Java interns, so this identity check matches the
			// literal set in onCreate; the menu branches use equals instead.
			if (parent.getTag() == "Left") {
				ToolbarAction selectedAction = SelectableAdapter
						.getItem(position);
				mLeftAction = selectedAction.getName();
			}
			else if (parent.getTag() == "Right") {
				ToolbarAction selectedAction = SelectableAdapter
						.getItem(position);
				mRightAction = selectedAction.getName();
			}
			else if (parent.getTag().equals("Menu")) {
				SelectableMenu selectedMenu = SelectableMenusAdapter
						.getItem(position);
				// Menu spinners store the entry's action key, e.g. position 1 stores MENU.MAIN.
				mMenuAction = selectedMenu.Action;
			}
			else if (parent.getTag().equals("SoftMenu")) {
				SelectableMenu selectedMenu = SelectableMenusAdapter
						.getItem(position);
				mSoftMenuAction = selectedMenu.Action;
			}
		}
		catch (Exception ex) {
			// A failed lookup or a null tag is only logged, leaving every pending field as it was.
			Log.d("GDE",
					"Error while selecting button action: " + ex.getMessage());
		}
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Spinner adapter over SelectableMenu entries that shows each Title, with one layout for the
	 * closed spinner and another for the drop-down list. It also maps a stored action key back to
	 * a list position.
	 */
	public class MenuActionAdapter extends ArrayAdapter<SelectableMenu> {
		ArrayList<SelectableMenu> menuActions;
		LayoutInflater mInflater;

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			SelectableMenu menuAction = getItem(position);

			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.spinner_dropdown_item, parent, false);
			}

			TextView spinnerTitle = (TextView) convertView
					.findViewById(R.id.spinner_title);
			spinnerTitle.setText(menuAction.Title);

			return convertView;
		}

		public MenuActionAdapter(Context context, ArrayList<SelectableMenu> All) {
			super(context, 0, All);

			mInflater = LayoutInflater.from(context);
			menuActions = All;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SelectableMenu menuAction = getItem(position);

			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.spinner_item, parent, false);
			}

			TextView spinnerTitle = (TextView) convertView
					.findViewById(R.id.spinner_title);
			spinnerTitle.setText(menuAction.Title);

			return convertView;
		}

		/**
		 * Case-insensitive linear search over the entries that returns 0 when nothing matches. For
		 * example, menu.applications gives 2, while null or an unknown key gives 0 and so selects
		 * the last known menu.
		 */
		public int getPositionForAction(String Action) {

			for (int i = 0; i < menuActions.size(); i++) {
				if (menuActions.get(i).Action.equalsIgnoreCase(Action)) {
					return i;
				}
			}
			return 0;
		}

	}

	public class SelectableMenu {
		public String Action = "";
		public String Title = "";

		public SelectableMenu(String MenuAction, String MenuTitle) {
			Action = MenuAction;
			Title = MenuTitle;
		}
	}

	/**
	 * Copies the pending values into the static settings before Save persists them and before a
	 * live toolbar reloads its actions, so both see the new values.
	 */
	public class saveRunnable implements Runnable {
		@Override
		public void run() {
			MenuSettings.MENU_BUTTON_ACTION = mMenuAction;
			MenuSettings.MENU_SOFTBUTTON_ACTION = mSoftMenuAction;
			ToolbarSettings.ACTION_LEFT = mLeftAction;
			ToolbarSettings.ACTION_RIGHT = mRightAction;
			ButtonSettings.HOME_PREVIEW_ENABLED = checkboxShowPreviews.isChecked();
			
			GDEApplication.getInstance().getSettings().Save();

			// Only an active GDE instance whose view controller reports its toolbar created is
			// refreshed; otherwise only the stored settings change.
			if (GDE.getActiveInstance() != null) {
				ViewController controller = (ViewController) GDE
						.getActiveInstance().getController(
								ViewController.VIEW_CONTROLLER);

				if (controller.TOOLBAR_CREATED) {
					controller.getToolbar().LoadActions();
				}
			}

			finish();
			mProgressDialog.dismiss();
		}
	}
}
