/*
 * Adapts a list of ApplicationItem objects to grid cells. Each cell is a GridViewItem inflated
 * from R.layout.grid_item that shows the item's icon above its title and carries the item as its
 * tag. The list passed in backs the adapter directly, and SafelyNotifyDataSetChanged posts the
 * change notification to the active instance's UI thread, so callers on other threads can use it.
 */
package com.valberen.gde.data.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.valberen.gde.GDE;
import com.valberen.gde.R;
import com.valberen.gde.data.types.ApplicationItem;
import com.valberen.gde.gui.views.menu.GridViewItem;

import java.util.ArrayList;

public class ApplicationAdapter extends ArrayAdapter<ApplicationItem> {
	// inflater to convert xml layout to view instances
    private final LayoutInflater mInflater;
    
	public ApplicationAdapter(Context context, ArrayList<ApplicationItem> Applications) {        
		super(context, 0, Applications);
        mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ApplicationItem Application = getItem(position);
		
		// Recycled views are reused as they are; icon, text, tag and focusability are all set
		// again below, so nothing from the previous position stays visible.
		if (convertView == null) {
            convertView = mInflater.inflate(R.layout.grid_item, parent, false);
        }
         	
		GridViewItem applicationShortcut = (GridViewItem) convertView;
        applicationShortcut.setCompoundDrawablesWithIntrinsicBounds(null, Application.getIcon(), null, null);
        applicationShortcut.setText(Application.Title);
        // The tag lets click handlers recover the ApplicationItem from the cell without needing
        // its position.
        applicationShortcut.setTag(Application);
        applicationShortcut.setFocusable(false);
 
		return convertView;
	}
	
    public void SafelyNotifyDataSetChanged() {
    	ChangeNotifier action = new ChangeNotifier(this);
        GDE.getActiveInstance().runOnUiThread(action);
    }

    private static class ChangeNotifier implements Runnable {
        final ApplicationAdapter adapter;

        public ChangeNotifier(ApplicationAdapter applicationAdapter) {
            adapter = applicationAdapter;
        }

        public void run() {
            adapter.notifyDataSetChanged();
        }
    }
	
}
