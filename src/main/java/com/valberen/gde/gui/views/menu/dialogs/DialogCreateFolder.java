/*
 * Shows a create-folder dialog inside the menu. Only the context-only constructor inflates the
 * dialog layout that Load reads. Load fills in the title, icon and description, wires the create
 * button to this view, and then calls PostLoad. Clicking create stores a new menu folder named
 * from the text field through the item facade, then returns to the menu named by getPreviousMenu.
 * Load must run before a click, since it sets textFoldername.
 */
package com.valberen.gde.gui.views.menu.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valberen.gde.GDE;
import com.valberen.gde.R;
import com.valberen.gde.controllers.ViewController;
import com.valberen.gde.data.types.BaseItem;
import com.valberen.gde.data.types.UserFolderItem;
import com.valberen.gde.resources.ThemeHandler;

public class DialogCreateFolder extends BaseDialog implements View.OnClickListener  {
	
	
	private LinearLayout dialog;
	private EditText textFoldername;
	private Button buttonCreate;
	

	public DialogCreateFolder(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	public DialogCreateFolder(Context context) {
		super(context);
		
		
		// The layout is inflated without a root, so addView supplies the full-size layout
		// parameters.
		dialog = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.dialog_addfolder, null);
		dialog.setVisibility(View.VISIBLE);
		addView(dialog, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		
	}

	@Override
	public void Load() {
		
		Title = "Create a new folder";
		ImageView icon = (ImageView)dialog.findViewById(R.id.ImageViewDialogIcon);
		icon.setImageDrawable(ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Icons.Icon_FolderAdd.DrawableNormal, true));
		TextView description = (TextView)dialog.findViewById(R.id.TextViewDialogDescription);
		description.setText("Add a new folder");
		
		textFoldername = (EditText)dialog.findViewById(R.id.EditTextNewMenuFolder);
		
		buttonCreate = (Button)dialog.findViewById(R.id.ButtonCreateMenuFolder);
		buttonCreate.setOnClickListener(this);
		
		// Runs last, after Title and the dialog views are set up.
		super.PostLoad();
	}
	
	@Override
	public String getPreviousMenu() {
		// This key is also the menu shown after a folder is created.
		return "MENU.APPLICATIONS";
	}
	
	/**
	 * The item-selection callbacks are left empty.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		
		
	}

	public void onNothingSelected(AdapterView<?> parent) {
		
		
	}

	@Override
	public void onClick(View v) {
		
		// The folder takes the typed text as its title and is placed in the menu container before
		// it is inserted.
		UserFolderItem folder = new UserFolderItem();
		folder.Container = BaseItem.ContainerType.Menu;
		folder.Title = textFoldername.getText().toString();
		GDE.getActiveInstance().getItemFacade().insertItem(folder);
		
		((ViewController)(GDE.getActiveInstance().getController(ViewController.VIEW_CONTROLLER))).getMenu().getMenuContainer().showMenu(getPreviousMenu());
		
	}
	
	



}
