/*
 * Lets the user pick a single icon from an installed icon pack and returns it to the caller as a
 * result. The dialog chrome is styled from the selected theme, and the spinner lists the packs
 * that answer the icon-pack intent, with the saved pack preselected. Each spinner selection swaps
 * in a new IconAdapter. That adapter reads the pack's icons string array and turns every name into
 * a drawable id of the pack package. Tapping a grid cell finishes with RESULT_OK and the extras
 * package and icon. Close finishes with RESULT_CANCELED. DialogProperties starts this activity
 * with REQUEST_GET_ICON_ICONPACK and reads those extras back.
 */
package com.valberen.gde.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.valberen.gde.R;
import com.valberen.gde.gui.theming.IconPack;
import com.valberen.gde.resources.ThemeHandler;
import com.valberen.gde.settings.ThemeSettings;

import java.util.ArrayList;
import java.util.List;

public class DialogIconPicker extends Activity implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener{
	
	static final int REQUEST_GET_ICON = 1;
	
	public static final String EXTRA_GDEITEM = "extra_gdeitem";
	
	
	private IconPackAdapter mIconPackAdapter;
	private IconPack mSelectedIconPack;
	private Button btnClose;
	private Spinner spinnerIconpacks;
	private GridView gridviewIcons;
	private int selectedIconPack = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_iconpicker);
		
		Button dialogTitle = (Button) findViewById(R.id.dialogTitle);
		// The title and content backgrounds, and the title text colour, come from the selected
		// theme's folder title and folder content entries.
		dialogTitle.setBackgroundDrawable(ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Global.Folder.FolderTitle.DrawableNormal, true));
		dialogTitle.setTextColor(ThemeHandler.getColor(ThemeHandler.SELECTED_THEME.Global.Folder.FolderTitle.ColorNormal));
		
		LinearLayout dialogContent = (LinearLayout) findViewById(R.id.dialogContent);
		dialogContent.setBackgroundDrawable(ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Global.Folder.FolderContent.DrawableNormal, false));
		
		gridviewIcons = (GridView) findViewById(R.id.gridviewIcons);
		// The grid has no adapter yet; it is filled only when the spinner reports a selection,
		// which the initial setSelection below triggers once layout runs.
		gridviewIcons.setOnItemClickListener(this);
		
		// Has to run before the spinner gets its adapter, because it creates mIconPackAdapter and
		// sets selectedIconPack.
		loadIconPacks();
		
		spinnerIconpacks = (Spinner) findViewById(R.id.SpinnerIconpacks);
		
		spinnerIconpacks.setAdapter(mIconPackAdapter);
		// selectedIconPack defaults to 0 when the saved pack is not installed, so the first pack's
		// icons are shown.
		spinnerIconpacks.setSelection(selectedIconPack);
		spinnerIconpacks.setOnItemSelectedListener(this);
		
		btnClose = (Button) findViewById(R.id.btnClose);
		
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
		    public void onClick(View v) {
				// RESULT_CANCELED tells the caller that no icon was chosen; DialogProperties acts
				// only on RESULT_OK.
				setResult(RESULT_CANCELED);
				finish();
		    }
		});
		
		
	}

	
	/**
	 * When nothing is selected
	 */
	@Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * On icon pack selected
     */
	@Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		
		// A new IconAdapter is built on every selection, and its constructor resolves all of the
		// pack's icon names on the UI thread before the grid is refreshed.
		mSelectedIconPack = (IconPack)mIconPackAdapter.getItem(position);
		
		gridviewIcons.setAdapter(new IconAdapter(this,mSelectedIconPack)); 
		
	}


	
	/**
	 * Loads the installed icon packs and finds the currently set one
	 */
	public void loadIconPacks() {
		
		ArrayList<IconPack> IconPacks = getInstalledIconPacks();
		// When several packs match, the last one wins; with no match the index stays 0.
		for (int i=0; i< IconPacks.size(); i++) {
			if (IconPacks.get(i).Package.equalsIgnoreCase(ThemeSettings.ICONPACK_SELECTED_PACKAGE)) {
				Log.d("GDE", "Found set iconpack");
				selectedIconPack = i;
			}
		}
		
		mIconPackAdapter = new IconPackAdapter(this, IconPacks);

	}
	
	
	public final ArrayList<IconPack> getInstalledIconPacks() {
        ArrayList<IconPack> IconPacks = new ArrayList<IconPack>();
        // Each activity that handles this action in the DEFAULT category becomes one spinner
        // entry, named by its label and keyed by its package.
        Intent launchIntent = new Intent("com.valberen.GDE.ICONS.1", null);
        launchIntent.addCategory("android.intent.category.DEFAULT");
        PackageManager pm = getPackageManager();
        List<ResolveInfo> installedIconPacks = pm.queryIntentActivities(launchIntent, 0);
        
        // Loop through each icon pack found
    	for (int i = 0, count = installedIconPacks.size(); i < count; i++) {
            final ResolveInfo resolveInfo = installedIconPacks.get(i);
            final ActivityInfo activityInfo = resolveInfo.activityInfo;
            CharSequence app_title = resolveInfo.loadLabel(pm).toString();
            if (app_title == null) {
	            app_title = activityInfo.name;
	        }
            IconPack iconpack = new IconPack((String)app_title,activityInfo.packageName);
            IconPacks.add(iconpack);

        }
        
        return IconPacks;
        
    }
	
	
	/**
	 * Feeds the pack spinner from a fixed list; item ids are simply the positions.
	 */
	public class IconPackAdapter extends BaseAdapter{
		
		private Context mContext;
		private LayoutInflater mInflater;
		private ArrayList<IconPack> mIconPacks;
		
		public IconPackAdapter(Context context, ArrayList<IconPack> IconPacks) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mIconPacks = IconPacks;
		}

		@Override
		public int getCount() {
			return mIconPacks.size();
		}

		@Override
		public Object getItem(int position) {
			return mIconPacks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

        	IconPack iconpack = (IconPack)getItem(position);
        	
            if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.spinner_item, parent, false);
            }
            
            TextView spinnerTitle = (TextView) convertView.findViewById(R.id.spinner_title);
            spinnerTitle.setText(iconpack.Name);

			return convertView;
        }
        
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
        	
        	IconPack iconpack = (IconPack)getItem(position);

            if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.spinner_dropdown_item, parent, false);
            }

    		TextView spinnerTitle = (TextView) convertView.findViewById(R.id.spinner_title);
    		spinnerTitle.setText(iconpack.Name);

    		return convertView;
        }
	
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The grid's adapter is always the IconAdapter set in onItemSelected, because a click
		// needs a filled grid.
		IconAdapter adapter = (IconAdapter) gridviewIcons.getAdapter();
		
		// Create a bundle with the data
		String Package = adapter.getIconPack().Package;
		// The value is a resource id inside the pack's own package, not this app's, so the caller
		// has to resolve it through that package's Resources.
		Integer Icon = adapter.getItem(position);
		
        Bundle info = new Bundle();
        info.putString("package", Package);
        info.putInt("icon", Icon);
      
        // DialogProperties reads the package and icon extras back in onActivityResult under
        // REQUEST_GET_ICON_ICONPACK.
        Intent intent = new Intent();
        intent.putExtras(info);
        setResult(RESULT_OK, intent);  
        finish();
		
	}
	
	
	/**
	 * This class displays the **installed** icon pack icons
	 *
	 */
	public class IconAdapter extends BaseAdapter {
	    
	    private Context mContext;
	    private LayoutInflater mInflater;
	    private ArrayList<Integer> mIcons;
	    
	    /**
	     * Pack this adapter was built for. It shadows the activity field of the same name, so a
	     * later spinner change leaves an existing adapter unchanged.
	     */
	    private IconPack mSelectedIconPack;

	    /**
	     * Constructor
	     * @param context
	     */
	    public IconAdapter(Context context, IconPack selectedIconPack) {
	        mContext = context;
	        mInflater = LayoutInflater.from(mContext);
	        mSelectedIconPack = selectedIconPack;
	        // Icon ids are resolved once here; getCount, getItem and getView read only this list.
	        mIcons = getIcons();
	    }
	    
	    public IconPack getIconPack( ) {
	    	return mSelectedIconPack;
	    }
	    
	    /**
	     * Reads the pack's string array resource named icons, whose entries are drawable names,
	     * and turns each name into a drawable id of the pack package. For example, an array
	     * holding ic_phone and ic_gone, where only ic_phone exists as a drawable, yields a single
	     * id.
	     */
	    public ArrayList<Integer> getIcons() {
    		
    		ArrayList<Integer> icons = new ArrayList<Integer>();
    		
    		Resources packResources;
        	PackageManager pm = mContext.getPackageManager();
        	
        	String[] IconPackIcons = null;
        	
    		// Get Icon pack icons
            try {
            	packResources = pm.getResourcesForApplication(mSelectedIconPack.Package);
            	int arrayID = packResources.getIdentifier("icons", "array", mSelectedIconPack.Package);
        		IconPackIcons = packResources.getStringArray(arrayID);
        		Log.d("GDE", "IconPack has " + IconPackIcons.length);
            } catch (Exception e) {
            	// The array read fails here if the package has been removed or has no icons array,
            	// because getIdentifier then yields 0 and getStringArray throws. The grid then
            	// ends up empty.
            	IconPackIcons = new String[0]; 
            }
            
            for(String drawableName : IconPackIcons) {
            	// Each name has its own try, so one failing entry does not stop the rest.
            	try {
            		
            		Log.d("GDE", "Trying to get id for " + drawableName);
            		packResources = pm.getResourcesForApplication(mSelectedIconPack.Package);
            		// getIdentifier returns 0 for an unknown name; such an entry is left out.
            		int resID = packResources.getIdentifier(drawableName, "drawable", mSelectedIconPack.Package);

            		Log.d("GDE", "Icon id is " + resID );
            		
            		if (resID != 0)
            			icons.add(resID);
            	} catch (Exception e) 
            	{
            	}
            }
            
            return icons;
    		
    	}

	    /**
	     * Get number of icons in list
	     */
	    public int getCount() {
	        return mIcons.size();
	    }

	    /**
	     * Get specific item
	     */
	    public Integer getItem(int position) {
	        return mIcons.get(position);
	    }

	    /**
	     * Get item ID
	     */
	    public long getItemId(int position) {
	        return position;
	    }

	    /**
	     * Get the view associated with this item
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	
	    	Integer icon = getItem(position);
	    			
	        if (convertView == null) {
	            convertView = mInflater.inflate(R.layout.dock_item, parent, false);
	        }
	        
	        // The cast requires the root view of dock_item to be an ImageView.
	        ImageView iconView = (ImageView)convertView;

	        PackageManager pm = mContext.getPackageManager();
			try {
	        	// The drawable is loaded from the pack's Resources each time a cell is bound. If
	        	// that fails, the cell shows no image and the rest of the grid is unaffected.
	        	Resources packResources = pm.getResourcesForApplication(mSelectedIconPack.Package);
	        	iconView.setImageDrawable(packResources.getDrawable(icon));
	        } catch (Exception e) {
	        	iconView.setImageDrawable(null);
	        }
			
	        return convertView;
	    }


	}
	

}
