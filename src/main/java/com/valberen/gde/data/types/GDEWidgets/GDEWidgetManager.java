/*
 * Holds one prototype of each widget type and hands out new instances by name. The constructor
 * adds the prototypes in a fixed order, and getAvailableWidgets exposes them in that order.
 * getGDEWidget matches a name against the prototypes and builds a fresh object of the matched
 * class by reflection, so each widget class needs a public no-argument constructor.
 */
package com.valberen.gde.data.types.GDEWidgets;

import com.valberen.gde.data.types.BaseItem;
import com.valberen.gde.data.types.GDEWidgetItem;

import java.util.ArrayList;

public class GDEWidgetManager {

	private ArrayList<BaseItem> GDEWidgets;
	
	public GDEWidgetManager() {
		
		GDEWidgets = new ArrayList<BaseItem>(5);
		if (GDEWidgets.size() == 0){
			
			SearchWidget search = new SearchWidget();
			GDEWidgets.add(search);
			
			AppDockWidget appdock = new AppDockWidget();
			GDEWidgets.add(appdock);
			
			AnalogClockWidget clock = new AnalogClockWidget();
			GDEWidgets.add(clock);
            
            ConversationWidget conversationWidget = new ConversationWidget();
            GDEWidgets.add(conversationWidget);
            
            ConversationWidgetMedium conversationWidgetMedium 	= new ConversationWidgetMedium();
            GDEWidgets.add(conversationWidgetMedium);
		}
				
	}
	
	/**
	 * Returns the internal list itself, so any change a caller makes also affects later lookups.
	 */
	public ArrayList<BaseItem> getAvailableWidgets() {
		return GDEWidgets;
	}	
	
	public GDEWidgetItem getGDEWidget(String WidgetName) {
		
		int WidgetCount = GDEWidgets.size();
		
		for (int i = 0; i < WidgetCount; i++) {
			final GDEWidgetItem w = (GDEWidgetItem) GDEWidgets.get(i);
		
			// Matching ignores case and the first match wins. If newInstance throws, the error is
			// printed and the loop carries on; when nothing else matches the method ends by
			// returning null.
			if ( w.WidgetName.equalsIgnoreCase(WidgetName)){
				
				try {
			    	return w.getClass().newInstance();
				} catch (IllegalAccessException e) {
		          	e.printStackTrace();
		        } catch (InstantiationException e) {
		        	e.printStackTrace();
		        }
			}
		}
		
		return null;
	}
}
