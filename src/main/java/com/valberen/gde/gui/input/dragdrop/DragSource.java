/*
 * Drag origin: receives its controller and learns the drop target and outcome.
 */
package com.valberen.gde.gui.input.dragdrop;

import android.view.View;

public interface DragSource {
	void setDragger(DragController dragger);

    void onDropCompleted(View target, boolean success);
}
