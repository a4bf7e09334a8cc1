package com.valberen.gde.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valberen.gde.GDE;

/**
 * Reloads the application list when a package is added, changed or removed. A removed package
 * also loses its shortcuts and widgets, and the items are reloaded so the screens drop them.
 * Does nothing if no GDE instance is active.
 */
public class ApplicationsIntentReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// With no active instance there is nothing to reload.
		GDE gde = GDE.getActiveInstance();
		if (gde == null)
			return;

		if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
			// An update removes and adds the package again; its items stay and the ADDED
			// broadcast that follows reloads the list.
			if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false))
				return;

			// The data of a package broadcast is a package: URI, whose scheme-specific part is the
			// package name.
			gde.getItemFacade().removeItem(intent.getData().getSchemeSpecificPart());
			gde.getItemFacade().requestReload();
		}

		// Every broadcast this receiver gets, a removal included, reloads the application list.
		gde.getApplicationFacade().requestReload();
	}
}
