/*
 * Lifecycle callbacks a view implements, including loading its drawables and data.
 */
package com.valberen.gde.gui.views.generic;

public interface GDEView {
	
	public void onCreate();

	public void onPause();

	public void onDestroy();
	
	public void onLoadDrawables();
	
	public void onLoadData();
	
	
}
