/*
 * A Button whose background and text colours come from the selected theme instead of from XML.
 * Each constructor calls loadDrawables after the superclass setup. That method builds a background
 * for each button state and a matching text colour list from the theme's button entries.
 */
package com.valberen.gde.gui.views.generic;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.View;
import android.widget.Button;

import com.valberen.gde.controllers.ActivityController;
import com.valberen.gde.resources.ThemeHandler;

public class ThemedButton extends Button {

	public ThemedButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadDrawables();
	}

	public ThemedButton(Context context) {
		super(context);
		loadDrawables();
	}

	public ThemedButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadDrawables();
	}

	public void loadDrawables() {
		// 46 density-independent pixels, for example 69 px at a DENSITY of 1.5.
		this.setMinHeight((int) (46.0f * ActivityController.DENSITY));
		StateListDrawable stateContainer = new StateListDrawable();
		Drawable pressedDrawable = ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Global.Button.DrawablePressed,
				false);
		Drawable focusedDrawable = ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Global.Button.DrawableFocused,
				false);
		Drawable normalDrawable = ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Global.Button.DrawableNormal,
				false);

		// StateListDrawable uses the first state that matches, so pressed wins over focused, and
		// the wildcard added last covers every other state.
		stateContainer.addState(View.PRESSED_ENABLED_STATE_SET, pressedDrawable);
		stateContainer.addState(View.FOCUSED_STATE_SET, focusedDrawable);
		stateContainer.addState(StateSet.WILD_CARD, normalDrawable);
		this.setBackgroundDrawable(stateContainer);

		// Focused comes before pressed here, so a button that is both focused and pressed gets the
		// focused text colour over the pressed background; the empty set matches any state.
		int[][] states = new int[][] { new int[] { android.R.attr.state_focused }, // focused
				new int[] { android.R.attr.state_pressed }, // pressed
				new int[] {} // normal
		};

		int[] colors = new int[] { ThemeHandler.getColor(ThemeHandler.SELECTED_THEME.Global.Button.ColorFocused),
				ThemeHandler.getColor(ThemeHandler.SELECTED_THEME.Global.Button.ColorPressed),
				ThemeHandler.getColor(ThemeHandler.SELECTED_THEME.Global.Button.ColorNormal) };

		this.setTextColor(new ColorStateList(states, colors));
		this.invalidate();
	}

}
