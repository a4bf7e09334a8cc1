package com.valberen.gde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import com.valberen.gde.data.types.UserFolderItem;
import com.valberen.gde.dialogs.DialogSort;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 3: each activity of the manifest opens with its layout and resources. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {
	@Test
	@SuppressWarnings("unchecked")
	public void everyManifestActivityOpens() throws Exception {
		Host.start();
		// The context, properties and sort dialogs work on the item the launcher hands them.
		UserFolderItem folder = new UserFolderItem();
		folder.Id = 1;
		GDEApplication.getInstance().setContextItem(folder);
		// The activities are read from the merged manifest, so an activity added there is covered
		// without changing the test.
		ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo("com.valberen.gde", PackageManager.GET_ACTIVITIES).activities;
		for (ActivityInfo info : activities) {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
					.putExtra(DialogSort.EXTRA_TYPE, "item");
			// setup runs create, start and resume, so a layout or resource that fails to load
			// throws here.
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			// The folder-styled dialogs take their backgrounds by name from the theme, which fails silently.
			View title = activity.findViewById(R.id.dialogTitle);
			if (title != null) assertNotNull(info.name, title.getBackground());
			// Exactly one child under content means each activity set a single content view.
			assertEquals(info.name, 1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
		}
	}
}
