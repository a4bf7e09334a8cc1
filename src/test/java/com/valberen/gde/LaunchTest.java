package com.valberen.gde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valberen.gde.data.types.ApplicationItem;
import com.valberen.gde.gui.views.desktop.Workspace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	/** Installs a launcher activity, as a phone has it. */
	static void install(ComponentName component) throws Exception {
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, launcher);
	}

	/** Stores an application shortcut on the shown desktop screen and returns its view. */
	static View place(ComponentName component, int cellX, int cellY) {
		ApplicationItem app = new ApplicationItem();
		app.PackageName = component.getPackageName();
		app.ActivityName = component.getClassName();
		app.Title = "Notes";
		Workspace desktop = Host.views().getDesktop();
		app.SubContainer = desktop.getCurrentScreen();
		app.Dimensions.CellX = cellX;
		app.Dimensions.CellY = cellY;
		desktop.addInScreen(GDE.getActiveInstance().getItemFacade().insertItem(app));
		Host.settle();
		ViewGroup screen = (ViewGroup) desktop.getChildAt(desktop.getCurrentScreen());
		return screen.getChildAt(screen.getChildCount() - 1);
	}

	/** A tap launches once the launch animation has been drawn to its end. */
	static void tap(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Host.settle();
	}

	@Test
	public void tapStartsActivityAndMissingActivityGivesToast() throws Exception {
		Host.start();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		app.checkActivities(true);
		ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Main");
		install(notes);

		View shortcut = place(notes, 0, 3);
		assertNotNull(((TextView) shortcut).getCompoundDrawables()[1]);
		assertEquals("Notes", ((TextView) shortcut).getText().toString());
		tap(shortcut);
		Intent started = app.getNextStartedActivity();
		assertEquals(notes, started.getComponent());
		assertNull(ShadowToast.getLatestToast());

		tap(place(new ComponentName("com.example.gone", "com.example.gone.Main"), 1, 3));
		assertNull(app.getNextStartedActivity());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.activity_not_found),
				ShadowToast.getTextOfLatestToast());
	}
}
