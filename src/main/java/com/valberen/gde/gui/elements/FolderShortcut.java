/*
 * Shows a folder as a desktop icon that takes dragged applications. setTag binds the FolderItem
 * and shows its title with the closed icon. A drag shows the open icon on enter and the closed one
 * on exit. onDrop moves the application into the folder by setting its container fields, then
 * inserts or updates it through the item facade. onLoadDrawables re-reads both icons after a theme
 * change.
 */
package com.valberen.gde.gui.elements;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;

import com.valberen.gde.GDE;
import com.valberen.gde.data.types.ApplicationItem;
import com.valberen.gde.data.types.BaseItem;
import com.valberen.gde.data.types.FolderItem;
import com.valberen.gde.gui.input.dragdrop.DragSource;
import com.valberen.gde.gui.input.dragdrop.DropTarget;
import com.valberen.gde.gui.views.generic.BubbleTextView;
import com.valberen.gde.resources.ThemeHandler;

public class FolderShortcut extends BubbleTextView implements DropTarget {

    /**
     * The tag must be a FolderItem: any other type fails the cast, and null fails at folder.Title.
     */
    public void setTag(Object tag) {
        super.setTag(tag);

        folder = (FolderItem) tag;
        mOpenIcon = ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Icons.Icon_FolderOpen.DrawableNormal, true);
        mCloseIcon = ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Icons.Icon_Folder.DrawableNormal, true);

        setText(folder.Title);
        setThumbnail(mCloseIcon);
    }

    private FolderItem folder;
    private Drawable mCloseIcon;
    private Drawable mOpenIcon;

    public FolderShortcut(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FolderShortcut(Context context) {
        super(context);
    }

    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        // Only allow ApplicationItems
        return dragInfo instanceof ApplicationItem;
    }

    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        // Store the dropped item in this folder
        ApplicationItem item = (ApplicationItem) dragInfo;

        // This is the same FolderItem that setTag stored; its Id becomes the item's SubContainer.
        FolderItem folder = (FolderItem) getTag();
        item.Container = BaseItem.ContainerType.Folder;
        item.SubContainer = folder.Id;

        // An Id of 0 marks an item not stored yet, such as one dragged from the application list,
        // so it is inserted; any other Id updates the existing record in place.
        if (item.Id == 0) {
            GDE.getActiveInstance().getItemFacade().insertItem(item);
        }
        else {
            GDE.getActiveInstance().getItemFacade().updateItem(item);
        }

    }

    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        setThumbnail(mOpenIcon);
    }

    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
    }

    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        setThumbnail(mCloseIcon);
    }

    /**
     * Returns no estimated location, so no drop position is suggested for this target.
     */
    public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo, Rect recycle) {
        return null;
    }

    @Override
    public void onLoadDrawables() {
        super.onLoadDrawables();

        Log.d("GDE", "Reloading folder drawables");
        try {
            // Load folder drawables
            mOpenIcon = ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Icons.Icon_FolderOpen.DrawableNormal, true);
            mCloseIcon = ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Icons.Icon_Folder.DrawableNormal, true);
            // The closed icon is shown again after a reload, even if a drag was hovering over the
            // folder.
            setThumbnail(mCloseIcon);
            invalidate();
        }
        catch (Exception ex) {
        }
    }
}
