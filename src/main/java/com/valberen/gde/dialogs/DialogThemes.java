/*
 * An Activity that lists installed theme packages in a spinner, shows the chosen theme's author,
 * preview and links, and applies it on save. loadThemes gathers activities that answer the two
 * theme intent actions and records the index of the configured theme package, so the spinner opens
 * on it. onItemSelected loads the picked Theme and shows or hides views from its General fields.
 * Save shows a progress dialog and posts saveRunnable, which writes ThemeSettings, saves settings,
 * reloads the icon and theme handlers, optionally applies the theme wallpaper and closes.
 */
package com.valberen.gde.dialogs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valberen.gde.GDE;
import com.valberen.gde.GDEApplication;
import com.valberen.gde.R;
import com.valberen.gde.controllers.WallpaperController;
import com.valberen.gde.gui.theming.Theme;
import com.valberen.gde.resources.ThemeHandler;
import com.valberen.gde.settings.ThemeSettings;

import java.util.ArrayList;
import java.util.List;

public class DialogThemes extends Activity implements AdapterView.OnItemSelectedListener
{
	public final static String EXTRA_GDEITEM = "extra_gdeitem";
	final static int REQUEST_GET_ICON = 1;

	/**
	 * Spinner index of the configured theme. It stays 0 when no installed package matches.
	 */
	private int selectedTheme;

	/**
	 * Assigned only in onItemSelected, so the website, donate and save handlers rely on a
	 * selection having been delivered first.
	 */
	private Theme mSelectedTheme;
	private ThemeAdapter mThemeAdapter;

	private Spinner spinnerThemes;

	private ImageView imgPreview;
	private Button btnClose, btnSave;
	private Button btnWebsite, btnDonate;
	private CheckBox chkWallpaper, chkIconPack;
	private ProgressDialog mProgressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		selectedTheme = 0;

		setContentView(R.layout.dialog_themes);

		loadThemes();

		spinnerThemes = (Spinner) findViewById(R.id.SpinnerTheme);
		spinnerThemes.setAdapter(mThemeAdapter);
		spinnerThemes.setSelection(selectedTheme);
		spinnerThemes.setOnItemSelectedListener(this);

		chkWallpaper = (CheckBox) findViewById(R.id.chkWallpaper);
		chkIconPack = (CheckBox) findViewById(R.id.chkIconPack);
		imgPreview = (ImageView) findViewById(R.id.imgThemePreview);

		btnWebsite = (Button) findViewById(R.id.btnWebsite);
		btnWebsite.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				// Opens the theme's URL in whatever app handles ACTION_VIEW. onItemSelected hides
				// this button when the URL is empty.
				i.setData(Uri.parse(mSelectedTheme.General.URL));
				startActivity(i);
			}
		});

		btnDonate = (Button) findViewById(R.id.btnDonate);
		btnDonate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(mSelectedTheme.General.DonationURL));
				startActivity(i);
			}
		});

		btnClose = (Button) findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mProgressDialog = ProgressDialog.show(DialogThemes.this,
						"Please wait...", "Applying theme...", true);
				save();
			}
		});

	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		mSelectedTheme = (Theme) mThemeAdapter.getItem(position);
		// The theme has to be loaded before its General fields (author, preview, URLs) are read
		// below.
		mSelectedTheme.load(this.getApplicationContext());

		TextView txtAuthor = (TextView) findViewById(R.id.txtAuthor);
		txtAuthor.setText(" Author: " + mSelectedTheme.General.Author);

		// An empty PreviewImage name hides the preview with GONE, so it takes no layout space.
		if (mSelectedTheme.General.PreviewImage.length() > 0) {
			imgPreview.setVisibility(View.VISIBLE);
			imgPreview.setImageDrawable(ThemeHandler.getDrawable(mSelectedTheme.General.PreviewImage, mSelectedTheme));
		} else
			imgPreview.setVisibility(View.GONE);

		if (mSelectedTheme.General.URL.length() > 0)
			btnWebsite.setVisibility(View.VISIBLE);
		else
			btnWebsite.setVisibility(View.GONE);

		if (mSelectedTheme.General.DonationURL.length() > 0)
			btnDonate.setVisibility(View.VISIBLE);
		else
			btnDonate.setVisibility(View.GONE);

	}

	public void loadThemes() {
		// Version 1 themes come before version 2, and this combined order is both the spinner
		// order and the index space for selectedTheme.
		ArrayList<Theme> ThemesV1 = getInstalledThemes("com.valberen.GDE.THEME.1");
		ArrayList<Theme> ThemesV2 = getInstalledThemes("com.valberen.GDE.THEME.2");

		ArrayList<Theme> Themes = new ArrayList<Theme>();
		Themes.addAll(ThemesV1);
		Themes.addAll(ThemesV2);

		for (int i = 0; i < Themes.size(); i++) {
			// The package comparison ignores case. If several entries match, as when a package
			// answers both actions, the last one sets selectedTheme.
			if (Themes.get(i).Package.equalsIgnoreCase(ThemeSettings.THEME_SELECTED_PACKAGE)) {
				Log.d("GDE", "Found set theme");
				selectedTheme = i;
			}
		}

		mThemeAdapter = new ThemeAdapter(this, Themes);

	}

	public void save() {
		Handler handler = new Handler();
		handler.postDelayed(new saveRunnable(), 500);
	}

	public class ThemeAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ArrayList<Theme> mThemes;
		private Context mContext;

		public ThemeAdapter(Context context, ArrayList<Theme> Themes) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mThemes = Themes;
		}

		public int getCount() {
			return mThemes.size();
		}

		public Object getItem(int position) {
			return mThemes.get(position);
		}

		/**
		 * Items have no ids of their own, so the position serves as the id.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final Theme theme = (Theme) getItem(position);
			TextView spinnerTitle;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.spinner_item, parent, false);
			}

			spinnerTitle = (TextView) convertView.findViewById(R.id.spinner_title);
			spinnerTitle.setText(theme.Name);

			return convertView;
		}

		/**
		 * Uses a separate layout for the open dropdown rows, while getView draws the closed
		 * spinner. Both show the theme Name.
		 */
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			final Theme theme = (Theme) getItem(position);
			TextView spinnerTitle;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.spinner_dropdown_item, parent, false);
			}

			spinnerTitle = (TextView) convertView.findViewById(R.id.spinner_title);
			spinnerTitle.setText(theme.Name);

			return convertView;
		}

	}

	public final ArrayList<Theme> getInstalledThemes(String ThemeVersion) {
		final ArrayList<Theme> Themes = new ArrayList<Theme>();

		// An implicit intent whose action is the theme version string. Each activity declaring
		// that action with CATEGORY_DEFAULT becomes one Theme.
		final Intent launchIntent = new Intent(ThemeVersion, null);
		launchIntent.addCategory(Intent.CATEGORY_DEFAULT);

		PackageManager pm = this.getPackageManager();
		List<ResolveInfo> installedThemes = pm.queryIntentActivities(launchIntent, 0);

		int themeCount = installedThemes.size();

		for (int i = 0; i < themeCount; i++) {
			ResolveInfo resolvedTheme = installedThemes.get(i);
			ActivityInfo activity = resolvedTheme.activityInfo;

			CharSequence appLabel = resolvedTheme.loadLabel(pm).toString();
			if (appLabel == null)
				appLabel = activity.name;

			Theme theme = new Theme(appLabel.toString(), activity.packageName);
			// Records which action found the theme, so a package declaring both actions yields two
			// entries with different Versions.
			theme.Version = ThemeVersion;
			Themes.add(theme);

		}

		return Themes;
	}

	public class saveRunnable implements Runnable {

		public void run() {
			// The icon pack fields change only when the box is checked, while the selected theme
			// always becomes the chosen one.
			if (chkIconPack.isChecked()) {
				ThemeSettings.ICONPACK_SELECTED = mSelectedTheme.Name;
				ThemeSettings.ICONPACK_SELECTED_PACKAGE = mSelectedTheme.Package;
			}

			ThemeSettings.THEME_SELECTED = mSelectedTheme.Name;
			ThemeSettings.THEME_SELECTED_PACKAGE = mSelectedTheme.Package;

			// Settings are persisted before any handler reloads.
			GDEApplication.getInstance().getSettings().Save();

			if (chkIconPack.isChecked())
				GDEApplication.getInstance().getResourceHandler("IconHandler").onReload(false);

			// IconHandler reloads only when the icon pack was applied. ThemeHandler always
			// reloads.
			GDEApplication.getInstance().getResourceHandler("ThemeHandler").onReload(true);

			// The wallpaper is loaded only when requested and a GDE instance is active. Otherwise
			// getActiveInstance would return null and there would be no controller to call.
			if (chkWallpaper.isChecked() && GDE.getActiveInstance() != null)
				((WallpaperController) GDE.getActiveInstance().getController(WallpaperController.WALLPAPER_CONTROLLER)).loadThemeWallpaper();

			// The activity finishes before the progress dialog shown by the Save button is
			// dismissed.
			finish();
			mProgressDialog.dismiss();
		}

	}

}
