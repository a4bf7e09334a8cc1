package com.valberen.gde.data.types.GDEWidgets;

import com.valberen.gde.R;
import com.valberen.gde.data.types.GDEWidgetItem;

/**
 * Search Widget Object, contains the property's for the search widget..
 *
 */
public class SearchWidget extends GDEWidgetItem {

	/**
	 * The name is the lookup key for GDEWidgetManager.getGDEWidget; the 4x1 span is fixed.
	 */
	public SearchWidget() {
		super();		
		
		WidgetName = "SearchWidget";
		WidgetLabel = "Search Widget";
		WidgetIcon = R.drawable.icon_search_widget;
		Title = WidgetName;
		
		Dimensions.SpanX=4;
		Dimensions.SpanY=1;

		
	}
}
