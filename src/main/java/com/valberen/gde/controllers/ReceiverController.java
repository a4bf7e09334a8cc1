/*
 * Registers three broadcast receivers on the active GDE instance when created and unregisters them
 * when destroyed. One receiver handles wallpaper changes, one handles packages being added,
 * removed or changed, and one handles launcher shortcut-install requests.
 */
package com.valberen.gde.controllers;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.valberen.gde.GDE;
import com.valberen.gde.receivers.ApplicationsIntentReceiver;
import com.valberen.gde.receivers.InstallShortcutReceiver;
import com.valberen.gde.receivers.WallpaperIntentReceiver;

public class ReceiverController extends Controller {

    private WallpaperIntentReceiver mWallpaperReceiver;
    private BroadcastReceiver mApplicationsReceiver;
    private BroadcastReceiver mShortcutReceiver;

    @Override
    public void onCreate() {
        mWallpaperReceiver = new WallpaperIntentReceiver();
        IntentFilter wallpaperfilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        GDE.getActiveInstance().registerReceiver(mWallpaperReceiver, wallpaperfilter);

        mApplicationsReceiver = new ApplicationsIntentReceiver();
        IntentFilter appfilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        appfilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        appfilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry "package:" data URIs, and a filter without a matching data
        // scheme would not receive them.
        appfilter.addDataScheme("package");
        GDE.getActiveInstance().registerReceiver(mApplicationsReceiver, appfilter);

        mShortcutReceiver = new InstallShortcutReceiver();
        IntentFilter shortcutfilter = new IntentFilter();
        shortcutfilter.addAction("com.android.launcher.action.INSTALL_SHORTCUT");
        GDE.getActiveInstance().registerReceiver(mShortcutReceiver, shortcutfilter);
    }

    @Override
    public void onDestroy() {
        // Each receiver is unregistered in its own try, so a failure on one does not skip the
        // others; a field is nulled only when its unregistration succeeded.
        try {
            GDE.getActiveInstance().unregisterReceiver(mWallpaperReceiver);
            mWallpaperReceiver = null;
        } catch (Exception e) {
        }
        try {
            GDE.getActiveInstance().unregisterReceiver(mApplicationsReceiver);
            mApplicationsReceiver = null;
        } catch (Exception e) {
        }
        try {
            GDE.getActiveInstance().unregisterReceiver(mShortcutReceiver);
            mShortcutReceiver = null;
        } catch (Exception e) {
        }
    }


}
