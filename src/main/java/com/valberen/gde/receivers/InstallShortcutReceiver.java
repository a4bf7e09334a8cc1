/*
 * Places a shortcut from an incoming broadcast on the desktop, trying the screen now shown first
 * and then the other screen indexes in turn until one has a free single slot. Nothing is done when
 * no GDE instance is active, and the shortcut is dropped if no screen takes it.
 */
package com.valberen.gde.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valberen.gde.GDE;
import com.valberen.gde.controllers.ViewController;
import com.valberen.gde.data.types.ApplicationItem;
import com.valberen.gde.data.types.BaseItem;
import com.valberen.gde.gui.views.desktop.DesktopScreen;
import com.valberen.gde.settings.DesktopSettings;

public class InstallShortcutReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent data) {
		if (GDE.getActiveInstance() != null){
			ViewController viewController = ((ViewController)GDE.getActiveInstance().getController(ViewController.VIEW_CONTROLLER));
			int currentScreen = viewController.getDesktop().getCurrentScreen();
			// The fallback loop skips the current screen because it has already been tried, and it
			// stops at the first success.
			if (!installShortcut(context, data, currentScreen)){
				for (int i = 0; i <= DesktopSettings.DESKTOP_SCREENS; i++){
					if (i != currentScreen){
						if (installShortcut(context, data, i))
							return;
					}
				}
			}
		}
		else{
			Log.d("GDE", "No active context in InstallShortcutReceiver");	
		}
	}
	
	private boolean installShortcut(Context context, Intent data, int screen) {
		ViewController viewController = ((ViewController)GDE.getActiveInstance().getController(ViewController.VIEW_CONTROLLER));
		// The vacant-cell info found here is passed to findSingleSlot, then to addShortcut and
		// setCellInfo, so the new item's position comes from it.
		DesktopScreen.CellInfo ScreenCells = ((DesktopScreen) viewController.getDesktop().getChildAt(screen)).findAllVacantCells(null);
    	if (GDE.getActiveInstance().findSingleSlot(ScreenCells)){
    		try{
    			ApplicationItem shortcut = GDE.getActiveInstance().addShortcut(GDE.getActiveInstance(), data, ScreenCells, false);
    			shortcut.setCellInfo(ScreenCells);
    			BaseItem iteminserted = GDE.getActiveInstance().getItemFacade().insertItem(shortcut);
    			viewController.getDesktop().addInScreen(iteminserted);
    			return true;
    		}
    		catch (Exception e){}
    	}
		// False means either no free slot or an exception while adding or inserting, and the
		// caller then tries the next screen.
		return false;
	}
}
