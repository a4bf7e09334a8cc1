package com.valberen.gde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.valberen.gde.data.ApplicationFacade;
import com.valberen.gde.data.types.ApplicationItem;
import com.valberen.gde.resources.ResourceHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApplicationHandlerTest {
	/**
	 * 17 apps plus GDE itself: with a listener registered the loader hands over a batch of 16
	 * before its result, and both must merge into one list without duplicates.
	 */
	@Test
	public void loadAndReloadListEachLauncherActivityOnceByIdentifierInTitleOrder() {
		// The titles alternate between "app" and "App", so only a case-insensitive sort gives the
		// expected order.
		for (int i = 0; i < 17; i++)
			Host.install("com.example.app" + i, (i % 2 == 0 ? "app " : "App ") + (char) ('z' - i),
					Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
		// The application handler's onCreate registers the listener that makes the loader send its
		// batch of 16.
		ApplicationFacade facade = new ApplicationFacade();
		facade.Load();
		GDEApplication.getInstance().getResourceHandler(ResourceHandler.APPLICATION_HANDLER).onCreate();
		Host.settle();

		List<ApplicationItem> apps = facade.getApplications();
		// 17 installed apps plus GDE make 18.
		assertEquals(18, apps.size());
		List<String> titles = new ArrayList<>();
		HashSet<String> identifiers = new HashSet<>();
		for (ApplicationItem app : apps) {
			titles.add(app.Title);
			identifiers.add(app.getIdentifier());
		}
		List<String> sorted = new ArrayList<>(titles);
		sorted.sort(String.CASE_INSENSITIVE_ORDER);
		assertEquals(sorted, titles);
		// 18 distinct identifiers show the batch and the result merged without a duplicate.
		assertEquals(18, identifiers.size());
		// GDE looks an added application up by "package_class"; an item read back from the store
		// has only its names and must come to the same identifier (it keys the icon cache).
		ApplicationItem listed = facade.getApplication("com.example.app3_com.example.app3.Main");
		ApplicationItem stored = new ApplicationItem();
		stored.PackageName = "com.example.app3";
		stored.ActivityName = "com.example.app3.Main";
		// The identifier joins package and class with an underscore, turns dots into underscores
		// and lower-cases the whole.
		assertEquals("com_example_app3_com_example_app3_main", listed.getIdentifier());
		assertEquals(listed.getIdentifier(), stored.getIdentifier());

		Host.uninstall("com.example.app0");
		Host.install("com.example.fresh", "Fresh", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
		facade.requestReload();
		Host.settle();

		// One removal and one install keep the count at 18.
		assertEquals(18, facade.getApplications().size());
		assertNull(facade.getApplication("com.example.app0_com.example.app0.Main"));
		assertNotNull(facade.getApplication("com.example.fresh_com.example.fresh.Main"));
	}
}
