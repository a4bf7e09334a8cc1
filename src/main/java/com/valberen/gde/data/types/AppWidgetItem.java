/*
 * Represents a hosted app widget on the desktop by its widget id. It persists the id and package
 * name on top of the shared BaseItem columns, and builds its view from the application's widget
 * manager and widget host. createDefaultView needs WidgetId to be set, and it removes the item
 * itself when the widget's provider can no longer be found.
 */
package com.valberen.gde.data.types;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;

import com.valberen.gde.GDE;
import com.valberen.gde.GDEApplication;

public class AppWidgetItem extends BaseItem {

	public int WidgetId;
	public String PackageName = "";
	
	public AppWidgetHostView hostView = null;
	
	public AppWidgetItem() {
		super();
		this.Type=ItemType.WidgetItem;
	}
	
	public AppWidgetItem(int widgetid) {
		super();
		this.Type=ItemType.WidgetItem;
		WidgetId = widgetid;
	}

	public View createDefaultView() {
		AppWidgetProviderInfo appWidgetInfo = GDEApplication.getInstance().getAppWidgetManager().getAppWidgetInfo(WidgetId);
		
		// No provider info for this id means the widget no longer exists, so the item is removed
		// through the item facade and no view is returned.
		if (appWidgetInfo==null) {
			GDE controller = GDE.getActiveInstance();
			controller.getItemFacade().removeItem(this);
			return null;
		}
		else {
			hostView = GDEApplication.getInstance().getAppWidgetHost().createView(GDEApplication.getInstance(), WidgetId, appWidgetInfo );
			hostView.setAppWidget(WidgetId, appWidgetInfo);
			hostView.setTag(this);
			return hostView;
		}
	}
	
	@Override
	public void toContentValues(ContentValues cv) {
		super.toContentValues(cv);
		cv.put("widgetId", WidgetId);
		cv.put("packageName", PackageName);
	}

	@Override
	public void fromCursor(Cursor c) { 
		super.fromCursor(c);
		WidgetId = c.getInt(c.getColumnIndexOrThrow("widgetId"));
		// A missing packageName column throws inside the try and is swallowed, so PackageName
		// keeps its current value, which is empty by default.
		try { PackageName = c.getString(c.getColumnIndexOrThrow("packageName")); } catch (Exception ex) {}
	}
	
	@Override
	public String toString() {
		return Integer.toString(WidgetId);
	}
	
}
