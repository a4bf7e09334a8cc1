/*
 * Holds one themed element's type, drawable names per state in portrait and landscape, and colors
 * per state.
 */
package com.valberen.gde.gui.theming;

public class ThemeElement {
	/**
	 * No field has an initializer, so every value is null until something assigns it.
	 */
	public String Type; //Element type
	
	//Drawable per state
	public String DrawableNormal;
	public String DrawableFocused;
	public String DrawablePressed;
	public String DrawableLandscapeNormal;
	public String DrawableLandscapeFocused;
	public String DrawableLandscapePressed;
	
	//Color per state
	public String ColorNormal;
	public String ColorFocused;
	public String ColorPressed;
}
