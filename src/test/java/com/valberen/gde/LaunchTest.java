/*
 * Starts the launcher, installs a launchable notes activity, places a shortcut to it on the
 * desktop and taps it, then taps a shortcut to a component that was never installed. The first tap
 * must start exactly the notes component without a toast. The second must start nothing and show
 * the activity-not-found text as a toast.
 */
package com.valberen.gde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void tapStartsActivityAndMissingActivityGivesToast() {
		Host.start();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// With activity checking on, starting an intent that no installed activity resolves fails
		// instead of being recorded, which leads to the toast.
		app.checkActivities(true);
		ComponentName notes = Host.install("com.example.notes", "Notes", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);

		View shortcut = Host.place(Host.application(notes, "Notes"), 0, 3);
		// Index 1 of the compound drawables is the top one, so the shortcut shows its icon above
		// its title.
		assertNotNull(((TextView) shortcut).getCompoundDrawables()[1]);
		assertEquals("Notes", ((TextView) shortcut).getText().toString());
		Host.tap(Host.center(shortcut));
		Intent started = app.getNextStartedActivity();
		assertEquals(notes, started.getComponent());
		assertNull(ShadowToast.getLatestToast());

		ComponentName gone = new ComponentName("com.example.gone", "com.example.gone.Main");
		// Cell 1,3 keeps this shortcut apart from the notes shortcut at 0,3.
		Host.tap(Host.center(Host.place(Host.application(gone, "Gone"), 1, 3)));
		assertNull(app.getNextStartedActivity());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.activity_not_found),
				ShadowToast.getTextOfLatestToast());
	}
}
