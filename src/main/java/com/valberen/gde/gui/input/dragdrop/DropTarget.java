/*
 * Callbacks a drop area receives during a drag. Each gets the source, pointer position, offsets
 * and payload. acceptDrop can refuse a drop, and estimateDropLocation returns a Rect.
 */
package com.valberen.gde.gui.input.dragdrop;

import android.graphics.Rect;

public interface DropTarget {
	void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);

    void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);

    void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);

    void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);

    boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);

    Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo, Rect recycle);
}
