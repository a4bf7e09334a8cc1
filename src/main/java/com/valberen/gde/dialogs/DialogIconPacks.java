/*
 * Lets the user pick one of the installed icon packs from a spinner and apply it. onCreate calls
 * loadIconPacks, which asks the package manager for activities that answer the icon-pack intent
 * and preselects the entry whose package matches ThemeSettings.ICONPACK_SELECTED_PACKAGE. A
 * spinner selection only records the chosen IconPack. Pressing Save shows a progress dialog and
 * posts saveRunnable. That runnable writes the pack's name and package into the static
 * ThemeSettings fields, saves the settings, reloads the IconHandler resources and closes the
 * activity.
 */
package com.valberen.gde.dialogs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.valberen.gde.GDEApplication;
import com.valberen.gde.R;
import com.valberen.gde.gui.theming.IconPack;
import com.valberen.gde.settings.ThemeSettings;

import java.util.ArrayList;
import java.util.List;

public class DialogIconPacks extends Activity implements android.widget.AdapterView.OnItemSelectedListener {
	
	static final int REQUEST_GET_ICON = 1;
	
	public static final String EXTRA_GDEITEM = "extra_gdeitem";
	
	
	private IconPackAdapter mIconPackAdapter;
	/**
	 * Pack last reported by the spinner; null until onItemSelected first runs.
	 */
	private IconPack mSelectedIconPack;

	private Button btnClose, btnSave;
	private Spinner spinnerIconpacks;
	/**
	 * Spinner position of the currently saved pack, found by loadIconPacks; it is an index into
	 * the adapter's list.
	 */
	private int selectedIconPack = 0;
	private ProgressDialog mProgressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_iconpacks);
		
		// Must run before the spinner is set up, because it creates mIconPackAdapter and sets
		// selectedIconPack.
		loadIconPacks();
		
		spinnerIconpacks = (Spinner) findViewById(R.id.SpinnerIconpacks);
		
		spinnerIconpacks.setAdapter(mIconPackAdapter);
		// selectedIconPack stays 0 when no installed pack matches the saved package, so the first
		// pack is preselected.
		spinnerIconpacks.setSelection(selectedIconPack);
		spinnerIconpacks.setOnItemSelectedListener(this);
		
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
				// Indeterminate progress dialog; it stays up until saveRunnable dismisses it after
				// the settings are written.
				mProgressDialog = ProgressDialog.show(DialogIconPacks.this, "Please wait...","Applying iconpack...", true);
				save();
		    }
		});
		
	}

	
	/**
	 * When nothing is selected
	 */
	@Override
    public void onNothingSelected(AdapterView<?> parent) {
		Log.d("GDE", "Nothing selected");
    }

    /**
     * On icon pack selected
     */
	@Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		
		// This is the only place mSelectedIconPack is set; saving keeps the set pack until the
		// spinner has reported a selection.
		mSelectedIconPack = (IconPack)mIconPackAdapter.getItem(position);

	}


	
	/**
	 * Loads the installed icon packs and finds the currently set one
	 */
	public void loadIconPacks() {
		
		ArrayList<IconPack> IconPacks = getInstalledIconPacks();
		// Every entry is checked, case is ignored, and the last match wins: with packs com.a.icons
		// and com.b.Icons and a saved package of com.b.icons, selectedIconPack becomes 1.
		for (int i=0; i< IconPacks.size(); i++) {
			if (IconPacks.get(i).Package.equalsIgnoreCase(ThemeSettings.ICONPACK_SELECTED_PACKAGE)) {
				Log.d("GDE", "Found set iconpack");
				selectedIconPack = i;
			}
		}
		
		// The adapter keeps this same list, so spinner positions and list indexes line up.
		mIconPackAdapter = new IconPackAdapter(this, IconPacks);

	}
	
	/**
	 * Save and apply this icon pack
	 */
	public void save() {
		// The Handler is bound to the thread that handles the click, so saveRunnable runs on the
		// UI thread about 500 ms later, after the click handler has returned and the progress
		// dialog has had a chance to be drawn.
		Handler handler = new Handler();
		handler.postDelayed(new saveRunnable(), 500);
	}


	
	public final ArrayList<IconPack> getInstalledIconPacks() {
        ArrayList<IconPack> IconPacks = new ArrayList<IconPack>();
        // Each activity that handles this action in the DEFAULT category counts as one icon pack,
        // so a package that exposes two such activities is listed twice.
        Intent launchIntent = new Intent("com.valberen.GDE.ICONS.1", null);
        launchIntent.addCategory("android.intent.category.DEFAULT");
        PackageManager pm = getPackageManager();
        List<ResolveInfo> installedIconPacks = pm.queryIntentActivities(launchIntent, 0);
        
        // Loop through each icon pack found
    	for (int i = 0, count = installedIconPacks.size(); i < count; i++) {
            final ResolveInfo resolveInfo = installedIconPacks.get(i);
            final ActivityInfo activityInfo = resolveInfo.activityInfo;
            // The activity's label becomes the pack name, and its package name is what identifies
            // the pack in the settings.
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
	 * Feeds the spinner from a fixed list of IconPack entries; item ids are simply the positions.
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
        	
            // A row is reused when convertView is passed in; both spinner_item and
            // spinner_dropdown_item must contain a spinner_title TextView.
            if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.spinner_item, parent, false);
            }
            
            TextView spinnerTitle = (TextView) convertView.findViewById(R.id.spinner_title);
            spinnerTitle.setText(iconpack.Name);

			return convertView;
        }
        
        /**
         * Same binding as getView, but it inflates the row layout used while the spinner's list is
         * open.
         */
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
	
	
	/**
	 * Does the actual save on the UI thread once the delay set in save() runs out.
	 */
	public class saveRunnable implements Runnable {
		public void run() {
			
			// Save it to our settings; with no pack listed the spinner reports none to save
			if (mSelectedIconPack != null) {
				ThemeSettings.ICONPACK_SELECTED = mSelectedIconPack.Name;
				ThemeSettings.ICONPACK_SELECTED_PACKAGE = mSelectedIconPack.Package;
			}
			
			// Saving runs after the static fields are updated, so the stored settings hold the new
			// pack.
			GDEApplication.getInstance().getSettings().Save();
			// Reload resources with new icon pack
			GDEApplication.getInstance().getResourceHandler("IconHandler").onReload(true);
			
			// Finishing here closes the dialog whether or not a pack was recorded.
			finish();
			mProgressDialog.dismiss();
		}
	}
	
	

}
