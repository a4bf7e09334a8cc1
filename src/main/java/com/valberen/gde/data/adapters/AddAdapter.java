package com.valberen.gde.data.adapters;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valberen.gde.GDE;
import com.valberen.gde.R;
import com.valberen.gde.resources.ThemeHandler;

/**
 * Entries of the add dialog, each a title with its theme icon. GDE's add dialog switches on the
 * position, so the order here must stay: shortcuts, widgets, folders, appearance.
 */
public class AddAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private final String[] mTitles;
	private final Drawable[] mIcons;

	public AddAdapter() {
		// The titles and icons are fixed when the adapter is built, so a later theme change does
		// not reach an adapter that already exists.
		GDE gde = GDE.getActiveInstance();
		Resources res = gde.getResources();
		mInflater = gde.getLayoutInflater();

		mTitles = new String[] {
				res.getString(R.string.group_shortcuts),
				res.getString(R.string.group_widgets),
				res.getString(R.string.group_live_folders),
				res.getString(R.string.group_appearance) };

		// These are in the same order and count as mTitles, because getView reads both arrays by
		// the same position.
		mIcons = new Drawable[] {
				ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Icons.Icon_Shortcuts.DrawableNormal, true),
				ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Icons.Icon_Widgets.DrawableNormal, true),
				ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Icons.Icon_Folder.DrawableNormal, true),
				ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Icons.Icon_Appearance.DrawableNormal, true) };
	}

	public int getCount() {
		return mTitles.length;
	}

	public Object getItem(int position) {
		return mTitles[position];
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids run from 0 to 3 in the order the add dialog
		// switches on.
		return position;
	}

	/**
	 * The add_list_item layout's root must be a TextView; the icon sits left of the title.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is already the add_list_item TextView, so it only gets new text and a
		// new icon.
		TextView view = (TextView) (convertView != null ? convertView
				: mInflater.inflate(R.layout.add_list_item, parent, false));
		view.setText(mTitles[position]);
		view.setCompoundDrawablesWithIntrinsicBounds(mIcons[position], null, null, null);
		return view;
	}
}
