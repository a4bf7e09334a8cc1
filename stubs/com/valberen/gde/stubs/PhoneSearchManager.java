package com.valberen.gde.stubs;

import android.app.SearchManager;
import android.content.ComponentName;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSearchManager;

/**
 * Stand-in for the phone's search service: a phone names a global search activity, Robolectric's
 * names none, so no search could start. Registered in robolectric.properties.
 */
@Implements(SearchManager.class)
public class PhoneSearchManager extends ShadowSearchManager {
	@Implementation
	protected ComponentName getGlobalSearchActivity() {
		// Fixed, whether or not such an activity is installed.
		return new ComponentName("com.example.search", "com.example.search.Search");
	}
}
