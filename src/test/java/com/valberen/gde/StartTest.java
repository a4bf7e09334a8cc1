/*
 * Starts the launcher through Host and checks its first-run state. The desktop workspace has five
 * screens, and the one at index 2 is current. That screen holds exactly a search widget and an
 * analog clock, with the clock at cell 1,1. The visible toolstrip lists Gmail and then Browser,
 * read from the titles of its BaseItem-tagged children.
 */
package com.valberen.gde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.valberen.gde.data.types.BaseItem;
import com.valberen.gde.gui.elements.AnalogClockWidgetView;
import com.valberen.gde.gui.elements.SearchWidgetView;
import com.valberen.gde.gui.views.desktop.DesktopScreen;
import com.valberen.gde.gui.views.desktop.Workspace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startShowsDefaultScreenWithFirstRunWidgetsAndToolstrip() {
		Host.start();
		Workspace desktop = Host.views().getDesktop();
		assertEquals(5, desktop.getChildCount());
		assertEquals(2, desktop.getCurrentScreen());
		DesktopScreen screen = (DesktopScreen) desktop.getChildAt(2);
		assertEquals(2, screen.getChildCount());
		// The test does not rely on which of the two children comes first: the search widget is
		// picked by type, and the clock is whichever child is left.
		View search = screen.getChildAt(0) instanceof SearchWidgetView ? screen.getChildAt(0) : screen.getChildAt(1);
		View clock = search == screen.getChildAt(0) ? screen.getChildAt(1) : screen.getChildAt(0);
		assertTrue(search instanceof SearchWidgetView);
		assertTrue(clock instanceof AnalogClockWidgetView);
		assertEquals(1, ((DesktopScreen.LayoutParams) clock.getLayoutParams()).cellX);
		assertEquals(1, ((DesktopScreen.LayoutParams) clock.getLayoutParams()).cellY);

		ViewGroup strip = Host.views().getToolstrip();
		assertEquals(View.VISIBLE, strip.getVisibility());
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < strip.getChildCount(); i++) {
			// Children whose tag is not a BaseItem are skipped, so only item views count toward
			// the titles.
			Object tag = strip.getChildAt(i).getTag();
			if (tag instanceof BaseItem) titles.add(((BaseItem) tag).Title);
		}
		assertEquals(List.of("Gmail", "Browser"), titles);
	}
}
