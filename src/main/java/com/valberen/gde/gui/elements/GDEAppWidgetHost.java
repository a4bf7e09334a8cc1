package com.valberen.gde.gui.elements;

import android.appwidget.AppWidgetHost;
import android.content.Context;

/**
 * Host of the app widgets placed on the desktop.
 */
public class GDEAppWidgetHost extends AppWidgetHost {

	public GDEAppWidgetHost(Context context, int hostId) {
		// hostId must stay the same between runs so the host keeps its allocated widgets.
		super(context, hostId);
	}
}
