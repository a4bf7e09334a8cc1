package com.valberen.gde.gui.elements;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root view of the built-in desktop widgets. The lifecycle callbacks do nothing here; each widget
 * overrides the ones it needs and inherits the rest.
 */
public class GDEWidgetHostView extends FrameLayout {

    /**
     * The (Context, AttributeSet) constructor lets a widget be inflated from XML.
     */
    public GDEWidgetHostView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called once the widget is inflated and its tag is set.
     */
    public void onCreate() {
    }

    public void onPause() {
    }

    /**
     * Called when the widget's view is torn down with the activity.
     */
    public void onDestroy() {
    }

    /**
     * These are empty so a widget without theme images or stored data need not override them.
     */
    public void onLoadDrawables() {
    }

    public void onLoadData() {
    }
}
