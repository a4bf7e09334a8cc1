/*
 * Defines the larger conversations widget. The constructor fills the inherited fields, uses
 * WidgetName as Title, and sets a 4 by 4 span.
 */
package com.valberen.gde.data.types.GDEWidgets;

import com.valberen.gde.R;
import com.valberen.gde.data.types.GDEWidgetItem;

public class ConversationWidget extends GDEWidgetItem {

	public ConversationWidget() {
		super();		
		
		WidgetName = "ConversationWidget";
		WidgetLabel = "Conversations (4x4)";
		WidgetIcon = R.drawable.conversation_chat;
		Title = WidgetName;
		
		Dimensions.SpanX=4;
		Dimensions.SpanY=4;

		
	}
}
