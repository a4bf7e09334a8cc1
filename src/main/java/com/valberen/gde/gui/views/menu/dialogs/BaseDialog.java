/*
 * Serves as a menu-based base for dialogs: the context-only constructor hides the inherited list
 * and grid views, and the Load and Recycle overrides do nothing, leaving content to subclasses.
 */
package com.valberen.gde.gui.views.menu.dialogs;

import android.content.Context;
import android.util.AttributeSet;

import com.valberen.gde.gui.views.menu.menus.BaseMenu;

public class BaseDialog extends BaseMenu {

	public BaseDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	public BaseDialog(Context context) {
		super(context);
		
		mListview.setVisibility(GONE);
		mGridview.setVisibility(GONE);
		
	}
	
	@Override
	public void Load() {
		
	}

	@Override
	public void Load(Object Extra, BaseMenu.MenuStyle Style) {
		
	}

	@Override
	public void Recycle() {
		
	}

}
