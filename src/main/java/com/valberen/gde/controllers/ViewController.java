/*
 * Finds the main screen views in the active GDE activity, links the desktop and the window frame
 * for dragging, and forwards lifecycle and drawable-reload calls to those views. The window frame,
 * desktop and menu sit in mViews and receive every callback. The toolbar and toolstrip are
 * alternatives: on each ThemeHandler or IconHandler change, the loaded theme version decides which
 * one is created and shown and which is destroyed and hidden, and two flags record which one is
 * live so that pause and destroy reach only that one.
 */
package com.valberen.gde.controllers;

import android.util.Log;
import android.view.View;

import com.valberen.gde.GDE;
import com.valberen.gde.GDEApplication;
import com.valberen.gde.R;
import com.valberen.gde.gui.views.desktop.PreviewSelector;
import com.valberen.gde.gui.views.desktop.Workspace;
import com.valberen.gde.gui.views.generic.GDEView;
import com.valberen.gde.gui.views.menu.Menu;
import com.valberen.gde.gui.views.toolbar.Toolbar;
import com.valberen.gde.gui.views.toolstrip.Toolstrip;
import com.valberen.gde.gui.views.window.WindowFrame;
import com.valberen.gde.resources.ResourceData;
import com.valberen.gde.resources.ResourceListener;
import com.valberen.gde.resources.ThemeHandler;
import com.valberen.gde.settings.ThemeSettings;

import java.util.ArrayList;

public class ViewController extends Controller implements ResourceListener {
    /**
     * Insertion order in onCreate is the order in which every callback reaches the views.
     */
    private final ArrayList<GDEView> mViews = new ArrayList<GDEView>();

    private WindowFrame mWindowFrame;
    private Workspace mDesktop;
    private Menu mMenu;
    private Toolbar mToolbar;
    private Toolstrip mToolstrip;
    private PreviewSelector mPreviewSelector;
    /**
     * Each flag is true once that bar's onCreate has run and false after its onDestroy.
     */
    public boolean TOOLBAR_CREATED = false;
    public boolean TOOLSTRIP_CREATED = false;
    /**
     * Copied from ThemeSettings at the end of each resource change.
     */
    public String mThemeUsed = "";
    public String mIconPackUsed = "";

    @Override
    public void onCreate() {
        super.onCreate();

        // Finds all the views.
        mWindowFrame = (WindowFrame) GDE.getActiveInstance().findViewById(R.id.WindowFrame);
        mViews.add(mWindowFrame);

        mDesktop = (Workspace) GDE.getActiveInstance().findViewById(R.id.workspace);
        mViews.add(mDesktop);

        mToolbar = (Toolbar) GDE.getActiveInstance().findViewById(R.id.toolbar);

        mToolstrip = (Toolstrip) GDE.getActiveInstance().findViewById(R.id.toolstrip);

        mMenu = (Menu) GDE.getActiveInstance().findViewById(R.id.menu);
        mViews.add(mMenu);

        mPreviewSelector = (PreviewSelector) GDE.getActiveInstance().findViewById(R.id.PreviewSelector);

        // Sets up listeners for all the views.
        mDesktop.setOnLongClickListener(GDE.getActiveInstance());
        // Links the desktop and the window frame both ways, each holding the other for dragging.
        mDesktop.setDragger(mWindowFrame);
        mWindowFrame.setDragScroller(mDesktop);

        for (GDEView view : mViews) {
            view.onCreate();
        }

        // Registered only after every view has run onCreate, so later changes find the views
        // ready.
        GDEApplication.getInstance().getResourceHandler("ThemeHandler").registerListener(this);

        GDEApplication.getInstance().getResourceHandler("IconHandler").registerListener(this);
    }

    public boolean isPreviewShowing() {
        return mPreviewSelector.isShowing();
    }

    public void showPreview() {
        mPreviewSelector.Show();
    }

    public void hidePreview() {
        mPreviewSelector.Hide();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            if (TOOLBAR_CREATED)
                mToolbar.onDestroy();

            if (TOOLSTRIP_CREATED)
                mToolstrip.onDestroy();

        } catch (Exception e) {
        }
        // Both flags are cleared even if a bar's onDestroy threw.
        TOOLBAR_CREATED = TOOLSTRIP_CREATED = false;

        for (GDEView view : mViews) {
            view.onDestroy();
        }

        // Emptied so that a later onCreate does not add the same views twice.
        mViews.clear();
    }

    @Override
    public void onPause() {
        super.onPause();

        for (GDEView view : mViews) {
            view.onPause();
        }

        try {
            if (TOOLBAR_CREATED)
                mToolbar.onPause();

            if (TOOLSTRIP_CREATED)
                mToolstrip.onPause();

        } catch (Exception e) {
        }
    }

    public void loadData() {
        mDesktop.onLoadData();

        // The toolstrip's data is loaded whether or not it is the bar currently in use.
        mToolstrip.onLoadData();
    }

    public boolean isMenuClosed() {
        return mMenu.isClosed();
    }

    public boolean isMenuOpened() {
        return mMenu.isOpened();
    }

    public boolean isDesktopLocked() {
        // Always returns false.
        return false;
    }

    public Menu getMenu() {
        return mMenu;
    }

    public Workspace getDesktop() {
        return mDesktop;
    }

    public WindowFrame getWindowFrame() {
        return mWindowFrame;
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public Toolstrip getToolstrip() {
        return mToolstrip;
    }

    @Override
    public String getListenerIdentity() {
        // Resolves to "ViewController", the class's simple name.
        return getClass().getSimpleName();
    }

    @Override
    public void onResourceChanged(String HandlerName, int ChangedState, String DataSource, ResourceData<?> Data) {
        /*
         * Switch between toolbar and toolstrip if necessary.
         */
        if (ThemeHandler.THEME_VERSION_LOADED.equalsIgnoreCase("com.valberen.GDE.THEME.1")) {

            if (TOOLSTRIP_CREATED) {
                mToolstrip.onDestroy();
                TOOLSTRIP_CREATED = false;
                mToolstrip.setVisibility(View.GONE);
            }

            // onCreate runs only when the toolbar is not live, so repeated changes under the same
            // theme version only reload its drawables.
            if (!TOOLBAR_CREATED)
                mToolbar.onCreate();

            mToolbar.onLoadDrawables();
            mToolbar.setVisibility(View.VISIBLE);
            TOOLBAR_CREATED = true;
            Log.d("GDE", "Toolbar added");

        } else {

            if (TOOLBAR_CREATED) {
                mToolbar.onDestroy();
                TOOLBAR_CREATED = false;
                mToolbar.setVisibility(View.GONE);
            }

            if (!TOOLSTRIP_CREATED) {
                mToolstrip.onCreate();
            }

            mToolstrip.onLoadDrawables();
            mToolstrip.setVisibility(View.VISIBLE);
            TOOLSTRIP_CREATED = true;
        }

        // The shared views reload their drawables after the active bar has been set up.
        for (GDEView view : mViews) {
            view.onLoadDrawables();
        }

        mThemeUsed = ThemeSettings.THEME_SELECTED;
        mIconPackUsed = ThemeSettings.ICONPACK_SELECTED;
    }
}
