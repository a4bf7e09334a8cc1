/*
 * Describes one of the built-in desktop widgets, chosen by its Title, and builds the matching view
 * for the current desktop screen. It persists through the base columns only, so WidgetName,
 * WidgetLabel and WidgetIcon are not saved. createDefaultView also keeps the view it builds in
 * hostView.
 */
package com.valberen.gde.data.types;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.valberen.gde.GDE;
import com.valberen.gde.R;
import com.valberen.gde.controllers.Controller;
import com.valberen.gde.controllers.ViewController;
import com.valberen.gde.gui.elements.AnalogClockWidgetView;
import com.valberen.gde.gui.elements.AppDockWidgetView;
import com.valberen.gde.gui.elements.ConversationWidgetView;
import com.valberen.gde.gui.elements.GDEWidgetHostView;
import com.valberen.gde.gui.elements.SearchWidgetView;
import com.valberen.gde.gui.views.desktop.Workspace;

public class GDEWidgetItem extends BaseItem {
	
	public String WidgetName = ""; // Real Name
	public String WidgetLabel = ""; // User displayed name
	public int WidgetIcon = 0;
	
	public GDEWidgetHostView hostView = null;
	
	public GDEWidgetItem() {
		super();
		this.Type=ItemType.GDEWidgetItem;
	}
	    
	public View createDefaultView() {
		GDE controller = GDE.getActiveInstance();
		ViewController viewController = ((ViewController)controller.getController(Controller.VIEW_CONTROLLER));
		Workspace desktop = viewController.getDesktop();
		
		// Titles are matched ignoring case. Any other title returns null and leaves hostView
		// unchanged.
		View widgetHost=null;
		
		// Each branch sets the tag before calling onCreate, so the item is already attached to the
		// view when onCreate runs. The view is then used both as the return value and as hostView.
		if(this.Title.equalsIgnoreCase("SearchWidget")) {
			SearchWidgetView searchView = (SearchWidgetView) controller.getLayoutInflater().inflate(R.layout.widget_search, (ViewGroup)desktop.getChildAt(desktop.getCurrentScreen()), false);
			searchView.setTag(this);
			searchView.onCreate();
			widgetHost=searchView;
			hostView=searchView;
		}		
		else if(this.Title.equalsIgnoreCase("AppDock")) {
			AppDockWidgetView appdockView = (AppDockWidgetView) controller.getLayoutInflater().inflate(R.layout.widget_appdock, (ViewGroup)desktop.getChildAt(desktop.getCurrentScreen()), false);
			appdockView.setTag(this);
			appdockView.onCreate();
			widgetHost=appdockView;
			hostView=appdockView;
		}		
		else if(this.Title.equalsIgnoreCase("AnalogClock")) {
			AnalogClockWidgetView clockView = (AnalogClockWidgetView) controller.getLayoutInflater().inflate(R.layout.widget_analogclock, (ViewGroup) desktop.getChildAt(desktop.getCurrentScreen()), false);
			clockView.setTag(this);
			clockView.onCreate();
			widgetHost=clockView;
			hostView=clockView;
		}		
		else if(this.Title.equalsIgnoreCase("ConversationWidget")) {
			ConversationWidgetView conversationView = (ConversationWidgetView) controller.getLayoutInflater().inflate(R.layout.widget_conversation, (ViewGroup)desktop.getChildAt(desktop.getCurrentScreen()), false);
			conversationView.setTag(this);
			conversationView.onCreate();
			widgetHost=conversationView;
			hostView=conversationView;
		}		
		else if(this.Title.equalsIgnoreCase("ConversationWidgetMedium")) {
			ConversationWidgetView conversationView = (ConversationWidgetView) controller.getLayoutInflater().inflate(R.layout.widget_conversation, (ViewGroup)desktop.getChildAt(desktop.getCurrentScreen()), false);
			conversationView.setTag(this);
			conversationView.onCreate();
			widgetHost=conversationView;
			hostView=conversationView;
		}  
		
		return widgetHost; 
	}
	
	@Override
	public void toContentValues(ContentValues cv) {
		super.toContentValues(cv); 
	}

	@Override
	public void fromCursor(Cursor c) { 
		super.fromCursor(c);
	}
	
	/**
	 * Returns the Title, the same string that createDefaultView matches on.
	 */
	@Override
	public String toString() {
		return this.Title;
	}
	
	public String getName() {
		return this.WidgetName;
	}
	
}
