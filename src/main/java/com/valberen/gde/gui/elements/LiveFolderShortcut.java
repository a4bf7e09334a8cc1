package com.valberen.gde.gui.elements;

import android.content.Context;
import android.util.AttributeSet;

import com.valberen.gde.data.types.LiveFolderItem;
import com.valberen.gde.gui.views.generic.BubbleTextView;

/**
 * Live folder icon on the workspace. It accepts no drops, since its contents come from the
 * folder's provider.
 */
public class LiveFolderShortcut extends BubbleTextView {

    /**
     * The tag must be a LiveFolderItem whose icon was resolved by loadIcon before inflation; any
     * other object throws ClassCastException here.
     */
    @Override
    public void setTag(Object tag) {
        // super runs first, so getTag() already returns the folder while the text and icon are
        // set.
        super.setTag(tag);

        LiveFolderItem folder = (LiveFolderItem) tag;
        // Both are set on every setTag, so giving the shortcut another folder refreshes it.
        setText(folder.Title);
        setThumbnail(folder.Icon.Bitmap);
    }

    public LiveFolderShortcut(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveFolderShortcut(Context context) {
        super(context);
    }
}
