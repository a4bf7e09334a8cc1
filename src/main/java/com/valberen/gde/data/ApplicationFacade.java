/*
 * Gives access to the application list held by the handler registered as "ApplicationHandler" and
 * looks entries up by identifier. Once Load has registered the facade as a listener, every change
 * that handler reports reloads the single menu last passed to registerMenu.
 */
package com.valberen.gde.data;

import com.valberen.gde.GDEApplication;
import com.valberen.gde.data.adapters.ApplicationAdapter;
import com.valberen.gde.data.types.ApplicationItem;
import com.valberen.gde.generic.BaseFacade;
import com.valberen.gde.gui.views.menu.menus.BaseMenu;
import com.valberen.gde.resources.ApplicationHandler;
import com.valberen.gde.resources.ResourceData;
import com.valberen.gde.resources.ResourceHandler;
import com.valberen.gde.resources.ResourceListener;

import java.util.ArrayList;

public class ApplicationFacade extends BaseFacade implements ResourceListener {
	private BaseMenu mNotifyMenu = null;
	private ApplicationAdapter mAdapter;
	private ResourceHandler mApplicationHandler;
	private ArrayList<ApplicationItem> mApplications;

	public ApplicationFacade() {
		mApplicationHandler = GDEApplication.getInstance().getResourceHandler("ApplicationHandler");
		mApplications = mApplicationHandler.getData(ApplicationHandler.DATASOURCE_APPLICATIONS).Get();
	}

	public void Load() {
		mApplicationHandler.registerListener(this);
	}

	public void requestReload() {
		if (mApplicationHandler != null)
			mApplicationHandler.onReload(true);
	}

	public void registerMenu(BaseMenu menu) {
		mNotifyMenu = menu;
	}

	public ApplicationItem getApplication(String Identifier) {
		// Dots become underscores before matching, so "com.Example.App" is compared as
		// "com_example_app". The comparison ignores case, and a null Identifier throws here.
		Identifier = Identifier.replace(".", "_").toLowerCase();
		for (ApplicationItem app : mApplications) {
			if (app.getIdentifier().equalsIgnoreCase(Identifier)) return app;
		}

		return null;
	}
	
	public ArrayList<ApplicationItem> getApplications() {
		return mApplications;
	}

	@Override
	public void onResourceChanged(String HandlerName, int ChangedState, String DataSource, ResourceData<?> Data) {
		// Every report reloads the menu, whatever handler, state or data source it names; with no
		// menu registered, nothing happens.
		if (mNotifyMenu != null) mNotifyMenu.Load();
	}
	
	@Override
	public String getListenerIdentity() {
		return this.getClass().getSimpleName();
	}
}
