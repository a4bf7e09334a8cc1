/*
 * Pairs an icon pack's display name with its package name. Both start as empty strings.
 */
package com.valberen.gde.gui.theming;

public class IconPack {
	public static final String IconPackIntent = "com.valberen.GDE.ICONS.1";
	
	public String Name = "";
	public String Package = "";
	
	public IconPack() {
		
	}
	
	public IconPack(String IconPackName, String IconPackPackage) {
		Name = IconPackName;
		Package = IconPackPackage;
	}
}
