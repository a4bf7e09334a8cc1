/*
 * A menu grid cell that is a text view recoloured from the selected theme's grid-item colours as
 * its pressed or selected state changes; MenuAdapter creates it and attaches a ViewHolder to it.
 */
package com.valberen.gde.gui.views.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valberen.gde.resources.ThemeHandler;

public class GridViewItem extends TextView {

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();

		// Pressed takes priority over selected; a failed colour lookup in either of these two
		// branches is swallowed and keeps the current colour.
		if (isPressed()) {
			try {
				setTextColor(ThemeHandler
						.getColor(ThemeHandler.SELECTED_THEME.Global.GridItem.ColorPressed));
			} catch (Exception e) {
			}
		} else if (isSelected()) {
			try {
				setTextColor(ThemeHandler
						.getColor(ThemeHandler.SELECTED_THEME.Global.GridItem.ColorFocused));
			} catch (Exception e) {
			}
		} else {
			setTextColor(ThemeHandler
					.getColor(ThemeHandler.SELECTED_THEME.Global.GridItem.ColorNormal));
		}
	}

	public GridViewItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public GridViewItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextColor(ThemeHandler
				.getColor(ThemeHandler.SELECTED_THEME.Global.GridItem.ColorNormal));
		// Only this constructor, the one that receives XML attributes, applies the normal colour
		// and a 4-pixel top padding.
		setPadding(0, 4, 0, 0);
	}

	public GridViewItem(Context context) {
		super(context);
	}

	public static class ViewHolder {
		TextView Item;
	}

	public ViewHolder holder;
}
