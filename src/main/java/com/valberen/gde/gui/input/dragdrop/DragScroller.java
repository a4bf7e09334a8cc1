/*
 * Lets a drag ask its implementer to scroll left or right.
 */
package com.valberen.gde.gui.input.dragdrop;

public interface DragScroller {
	public void scrollLeft();

    public void scrollRight();
}
