/*
 * Defines the medium conversations widget. It shares the chat icon with ConversationWidget but
 * spans 4 by 3 and has its own WidgetName for lookups.
 */
package com.valberen.gde.data.types.GDEWidgets;

import com.valberen.gde.R;
import com.valberen.gde.data.types.GDEWidgetItem;

public class ConversationWidgetMedium extends GDEWidgetItem {

	public ConversationWidgetMedium() {
		super();		
		
		WidgetName = "ConversationWidgetMedium";
		WidgetLabel = "Conversations (4x3)";
		WidgetIcon = R.drawable.conversation_chat;
		Title = WidgetName;
		
		Dimensions.SpanX=4;
		Dimensions.SpanY=3;

		
	}
}
