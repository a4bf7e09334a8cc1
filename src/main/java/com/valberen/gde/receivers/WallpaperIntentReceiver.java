/*
 * Reloads the wallpaper through the active GDE's wallpaper controller whenever this broadcast
 * arrives; it does nothing when no GDE instance is active.
 */
package com.valberen.gde.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valberen.gde.GDE;
import com.valberen.gde.controllers.WallpaperController;

public class WallpaperIntentReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
	  if (GDE.getActiveInstance() != null)
		  ((WallpaperController)GDE.getActiveInstance().getController(WallpaperController.WALLPAPER_CONTROLLER)).loadWallpaper(true);
  }
}
