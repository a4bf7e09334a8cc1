/*
 * Defines the analog clock widget type. The constructor fills the inherited name, label and icon
 * fields, reuses the internal name as Title, and sets a 2 by 2 span.
 */
package com.valberen.gde.data.types.GDEWidgets;

import com.valberen.gde.R;
import com.valberen.gde.data.types.GDEWidgetItem;

public class AnalogClockWidget extends GDEWidgetItem {

	public AnalogClockWidget() {
		super();		
		
		WidgetName = "AnalogClock";
		WidgetLabel = "Analog Clock";
		WidgetIcon = R.drawable.icon_clockwidget;
		Title = WidgetName;
		
		Dimensions.SpanX=2;
		Dimensions.SpanY=2;

		
	}
}
