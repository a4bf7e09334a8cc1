/*
 * Checks that a letter key pressed on the started launcher begins a global search from the
 * launcher activity itself, with the typed character as the search query.
 */
package com.valberen.gde;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DesktopKeysTest {
	@Test
	public void typingOnTheDesktopStartsASearchWithTheTypedText() {
		GDE gde = Host.start().get();
		Host.key(KeyEvent.KEYCODE_W);

		// The intent is read from GDE's own shadow, so the launcher activity must start the
		// search.
		Intent search = shadowOf(gde).getNextStartedActivity();
		assertEquals(SearchManager.INTENT_ACTION_GLOBAL_SEARCH, search.getAction());
		assertEquals("w", search.getStringExtra(SearchManager.QUERY));
	}
}
