/*
 * Contract for a drag coordinator: it starts a drag with a source, a payload and a move-or-copy
 * action, and it notifies registered listeners when drags start and end.
 */
package com.valberen.gde.gui.input.dragdrop;

import android.view.View;

public interface DragController {
	/**
	 * Interface fields are implicitly public static final; pass one of them as dragAction.
	 */
	static final int DRAG_ACTION_MOVE = 0;
    static final int DRAG_ACTION_COPY = 1;

    void startDrag(View v, DragSource source, Object dragInfo, int dragAction);

    void addDragListener(DragListener l);

    void removeDragListener(DragListener l);

    public boolean isDragging();

    public static interface DragListener {
    	void onDragStart(View dragView, DragSource source, Object info, int dragAction);

    	void onDragEnd();
    	
    	int getDragListenerId();
    }
}
