/*
 * Text view with a thumbnail that shows one application. Setting an ApplicationItem as the tag
 * sets the title and icon and keeps the item, so a later drawable reload can refresh the icon. The
 * tag must be a non-null ApplicationItem; until one is set, a reload only refreshes the base
 * drawables.
 */
package com.valberen.gde.gui.elements;

import android.content.Context;
import android.util.AttributeSet;

import com.valberen.gde.data.types.ApplicationItem;
import com.valberen.gde.gui.views.generic.BubbleTextView;

public class ApplicationShortcut extends BubbleTextView {

    ApplicationItem application;

    @Override
    public void onLoadDrawables() {
        super.onLoadDrawables();

        if (application != null) {
            setThumbnail(application.getIcon());
        }
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);

        application = (ApplicationItem) tag;

        setText(application.Title);
        setThumbnail(application.getIcon());
    }

    public ApplicationShortcut(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ApplicationShortcut(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ApplicationShortcut(Context context) {
        super(context);
    }

}
