/*
 * Registry of the toolbar actions plus a spinner adapter over the selectable ones. Load fills the
 * name-keyed map once, then copies every action whose isSelectable is true into SelectableActions.
 * getToolbarActionAdapter lazily wraps that list for a spinner, and getToolbarAction looks an
 * action up by its key. Load should run before the adapter is first requested, since the adapter
 * is built over whatever SelectableActions holds at that moment.
 */
package com.valberen.gde.gui.views.toolbar.actions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valberen.gde.GDEApplication;
import com.valberen.gde.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ToolbarActions
{
	/**
	 * Keys match each action's getName value, so the same string works for getToolbarAction and
	 * for getPositionForAction.
	 */
	public final HashMap<String, ToolbarAction> Actions = new HashMap<String, ToolbarAction>(DEFAULT_ACTIONS_COUNT);
	public final ArrayList<ToolbarAction> SelectableActions = new ArrayList<ToolbarAction>(DEFAULT_SELECTABLE_ACTIONS_COUNT);
	
	public static int DEFAULT_ACTIONS_COUNT = 7;
	/**
	 * Six, because ActionDelete returns false from isSelectable; these counts only set the initial
	 * capacities.
	 */
	public static int DEFAULT_SELECTABLE_ACTIONS_COUNT = DEFAULT_ACTIONS_COUNT - 1; //-delete
	
	private ToolbarActionAdapter mSelectableAdapter;

	public void Load() 
	{
		// Both guards make repeated Load calls harmless: the map and the list are filled only
		// while they are empty.
		if(this.Actions.size() == 0)
		{
			Actions.put("Add", new ActionAdd());
			Actions.put("Call", new ActionCall());
			Actions.put("Settings", new ActionSettings());
			Actions.put("Delete", new ActionDelete());
			Actions.put("SMS", new ActionMessages());
			Actions.put("Browse", new ActionBrowse());
			Actions.put("Contacts", new ActionContacts());
		}
		if(SelectableActions.size() == 0)
		{
			// HashMap iteration order is unspecified, so the spinner order of the selectable
			// actions does not follow the put order above.
			for (ToolbarAction toolbarAction : this.Actions.values()) 
			{
				if(toolbarAction.isSelectable())
					SelectableActions.add(toolbarAction);
			}
		}
	}
	
	public ToolbarActionAdapter getToolbarActionAdapter () {
		if (mSelectableAdapter == null)
		{
			mSelectableAdapter = new ToolbarActionAdapter(GDEApplication.getInstance(), SelectableActions);
			mSelectableAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
		return mSelectableAdapter;
	}
	
	/**
	 * Keys are case-sensitive; an unknown key returns null.
	 */
	public ToolbarAction getToolbarAction (String Action) {
		return  Actions.get(Action);
	}
	
	public class ToolbarActionAdapter extends ArrayAdapter<ToolbarAction> {
		LayoutInflater mInflater;
		private ArrayList<ToolbarAction> toolbarActions;

		public ToolbarActionAdapter(Context context, ArrayList<ToolbarAction> toolbarActionList) {
			super(context, 0, toolbarActionList);
			this.mInflater = LayoutInflater.from(context);
			this.toolbarActions = toolbarActionList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ToolbarAction toolbarAction = getItem(position);
			
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.spinner_item, parent, false);
			}
			
			//hide the non selectable objects
			if (!toolbarAction.isSelectable()) convertView.setVisibility(View.INVISIBLE);
			
			TextView spinnerTitle = (TextView) convertView.findViewById(R.id.spinner_title);
            spinnerTitle.setText(toolbarAction.getTitle());
			
			return convertView;
		}
		
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			
			ToolbarAction toolbarAction = getItem(position);
			
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.spinner_dropdown_item, parent, false);
			}
			
			//hide the non selectable objects
			if (!toolbarAction.isSelectable()) convertView.setVisibility(View.INVISIBLE);
			
			TextView spinnerTitle = (TextView) convertView.findViewById(R.id.spinner_title);
            spinnerTitle.setText(toolbarAction.getTitle());

			return convertView;
		}
		
		/**
		 * Compares names case-insensitively and falls back to position 0 when no action matches,
		 * so an unknown name selects the first entry.
		 */
		public int getPositionForAction (String Action) {
			for (int i = 0; i < toolbarActions.size(); i++) {
				if (toolbarActions.get(i).getName().equalsIgnoreCase(Action))
					return i;
			}
			
			return 0;
		}
	}
}
