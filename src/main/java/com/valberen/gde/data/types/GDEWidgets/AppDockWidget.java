/*
 * Defines the application dock widget type. The constructor sets its name, label and icon, and a
 * span of 4 wide by 1 high.
 */
package com.valberen.gde.data.types.GDEWidgets;

import com.valberen.gde.R;
import com.valberen.gde.data.types.GDEWidgetItem;

public class AppDockWidget extends GDEWidgetItem {

	public AppDockWidget() {
		super();		
		
		WidgetName = "AppDock";
		WidgetLabel = "Application Dock";
		WidgetIcon = R.drawable.icon_applications;
		Title = WidgetName;
		
		Dimensions.SpanX=4;
		Dimensions.SpanY=1;

		
	}
}
