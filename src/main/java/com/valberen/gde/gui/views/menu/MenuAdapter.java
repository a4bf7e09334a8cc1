/*
 * Adapts a list of MenuItems to list rows or grid cells, depending on the menu style, and provides
 * alphabetical section indexing. Each MenuItem builds its own row, which gets a ViewHolder for
 * reuse and is bound to the item's title, description and icon. Each row is also tagged with its
 * item so that drop handling in ListViewItem can read it back. Sections are the distinct
 * upper-cased first letters of the titles; getSections collects them and the other two indexer
 * methods search them.
 */
package com.valberen.gde.gui.views.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.valberen.gde.GDE;
import com.valberen.gde.R;
import com.valberen.gde.data.types.ApplicationItem;
import com.valberen.gde.gui.views.menu.menus.BaseMenu;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter implements SectionIndexer {

	private final Context context;
	private final ArrayList<MenuItem> ItemList;
	private final BaseMenu.MenuStyle mActiveStyle;
	private final LayoutInflater mInflater;
	private final ArrayList<Character> Sections = new ArrayList<Character>(40);
	private GDE mGDE;

	public MenuAdapter(Context ct, ArrayList<MenuItem> itemList,
			BaseMenu.MenuStyle Style) {
		context = ct;
		// The given list itself is stored, so later changes to it show up in getCount and getItem.
		ItemList = itemList;
		mActiveStyle = Style;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return ItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return ItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow positions when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		GridViewItem.ViewHolder gridholder = null;
		ListViewItem.ViewHolder listholder = null;
		MenuItem item = (MenuItem) getItem(position);
		// A new view is built by the item and its child views are cached in a holder. A recycled
		// view brings its holder along, so the child lookups run once per view.
		if (convertView == null) {
			if (mActiveStyle == BaseMenu.MenuStyle.Listview) {
				view = (ListViewItem) item.GetListView(context, convertView, parent,
						mInflater);
				listholder = new ListViewItem.ViewHolder();
				listholder.Title = (TextView) view
						.findViewById(R.id.TextViewMenuTitle);
				listholder.Description = (TextView) view
						.findViewById(R.id.TextViewMenuDescription);
				listholder.Image = (ImageView) view
						.findViewById(R.id.ImageViewMenuIcon);
				((ListViewItem) view).holder = listholder;
			}
			if (mActiveStyle == BaseMenu.MenuStyle.Grid) {
				view = (GridViewItem) item.GetGridView(context, convertView, parent, mInflater);
				gridholder = new GridViewItem.ViewHolder();
				gridholder.Item = (TextView) view;
				((GridViewItem) view).holder = gridholder;
			}
		} else {
			view = convertView;
			if (mActiveStyle == BaseMenu.MenuStyle.Grid)
				gridholder = ((GridViewItem) view).holder;
			if (mActiveStyle == BaseMenu.MenuStyle.Listview)
				listholder = ((ListViewItem) view).holder;
		}
		if (mActiveStyle == BaseMenu.MenuStyle.Listview) {
			listholder.Title.setText(item.Title);
			listholder.Description.setText(item.Description);
			// The icon is fetched from the application once and cached on the MenuItem, so later
			// binds reuse it.
			if (item.Icon == null && item.Tag instanceof ApplicationItem) {
				item.Icon = ((ApplicationItem) item.Tag).getIcon();
			}
			listholder.Image.setImageDrawable(item.Icon);
		}
		if (mActiveStyle == BaseMenu.MenuStyle.Grid) {
			if (item.Icon == null && item.Tag instanceof ApplicationItem) {
				item.Icon = ((ApplicationItem) item.Tag).getIcon();
			}
			gridholder.Item.setCompoundDrawablesWithIntrinsicBounds(null,
					item.Icon, null, null);
			gridholder.Item.setText(item.Title);
		}
		// ListViewItem reads this tag to find its MenuItem during drag and drop.
		view.setTag(item);
		return view;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		Character Char;
		// Returns the first item whose title initial equals the requested section letter. For
		// example, titles "alarm", "Browser", "atlas" with sections [A, B] give position 0 for
		// section 0 and position 1 for section 1. An empty or null title is skipped. An
		// out-of-range index or a letter with no match ends in 0. Sections exist only after
		// getSections has run.
		final int size = ItemList.size();
		for (int i = 0; i < size; i++) {
			try {
				// sections are built from upper-cased first letters
				Char = ItemList.get(i).Title.toUpperCase().charAt(0);
				if (Char.compareTo(Sections.get(sectionIndex)) == 0) {
					return i;
				}
			} catch (Exception e) {
			}
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		MenuItem item = (MenuItem) getItem(position);
		Character Char;
		// Initials use the same upper-casing as getSections; an item without a usable title maps
		// to section 0.
		try {
			Char = item.Title.toUpperCase().charAt(0);
		} catch (Exception e) {
			return 0;
		}
		try {
			final int size = Sections.size();
			for (int i = 0; i < size; i++) {
				if (Sections.get(i).compareTo(Char) == 0)
					return i;
			}
		} catch (Exception e) {
		}
		return 0;
	}

	@Override
	public Object[] getSections() {
		Character StartChar;
		final int size = ItemList.size();
		// Letters are appended in list order without duplicates, and titles that throw are
		// skipped. The Sections list is kept between calls and only grows.
		for (int i = 0; i < size; i++) {
			try {
				MenuItem sectionItem = ItemList.get(i);
				StartChar = sectionItem.Title.toUpperCase().charAt(0);
				if (!Sections.contains(StartChar))
					Sections.add(StartChar);
			} catch (Exception e) {
			}
		}
		return Sections.toArray();
	}

	static class GridViewHolder {
		public TextView Item;
	}
}
