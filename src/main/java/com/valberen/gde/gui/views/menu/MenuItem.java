/*
 * Holds one menu entry as public fields: title, description, tag, enabled flag, icon and
 * drop-target flag. It can inflate a fresh list-row or grid-cell view for display.
 */
package com.valberen.gde.gui.views.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valberen.gde.R;

public class MenuItem {
	
	public String Title = "";
	public String Description = "";
	public Object Tag = "";
	public Boolean Enabled = true;
	public Drawable Icon = null;
	
	public Boolean DropTarget = false;
	
	public MenuItem() {
		
	}
	
	public MenuItem(String title, Drawable icon, String description, String tag) {
		Title = title;
		Icon = icon;
		Description = description;
		Tag = tag;
		
	}
	
	/**
	 * Always inflates a new view without attaching it to container; context and convertView are
	 * not read, so no view is reused.
	 */
	public View GetListView(Context context, View convertView, ViewGroup container, LayoutInflater Inflater) {
		
		return Inflater.inflate(R.layout.list_item, container, false);
		
	}
	
	public View GetGridView(Context context, View convertView, ViewGroup container, LayoutInflater Inflater) {
		
		return Inflater.inflate(R.layout.grid_item, container, false);
	}
	
}
