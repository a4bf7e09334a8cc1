/*
 * Holds a color value and its name in two public fields set by the constructor.
 */
package com.valberen.gde.gui.graphics;

public class ThemeColor {

	public String Name;
	public Integer Color;

	public ThemeColor(String ColorName, Integer ColorValue) {
		Name = ColorName;
		Color = ColorValue;
	}

}
