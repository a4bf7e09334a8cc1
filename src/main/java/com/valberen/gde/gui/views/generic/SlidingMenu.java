package com.valberen.gde.gui.views.generic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

/**
 * Panel that slides a content view in and out by its handle. The layout names both children
 * through the android:handle and android:content attributes.
 */
public class SlidingMenu extends SlidingDrawer {

	/**
	 * SlidingDrawer throws from its constructor when the handle or content attribute is missing.
	 */
	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
