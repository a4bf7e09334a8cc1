/*
 * Starts the desktop through Host and checks four widgets. The search widget turns a typed key
 * into a global search. The analog clock turns its hands to the current time and is invalidated on
 * a time-tick broadcast. An app dock takes a dragged application shortcut and launches it on
 * click. A conversation widget lists incoming messages and calls, newest first, from StubProvider
 * tables. The helpers find a widget on Host.screen() and let pending work run between steps.
 */
package com.valberen.gde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valberen.gde.data.types.GDEWidgets.AppDockWidget;
import com.valberen.gde.data.types.GDEWidgets.ConversationWidget;
import com.valberen.gde.gui.elements.AnalogClockWidgetView;
import com.valberen.gde.gui.elements.AppDockWidgetView;
import com.valberen.gde.gui.elements.SearchWidgetView;
import com.valberen.gde.stubs.StubProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
	/**
	 * Returns the first direct child of Host.screen() that is an instance of type, or null when
	 * there is none; deeper descendants are not searched.
	 */
	private static View find(Class<?> type) {
		ViewGroup screen = Host.screen();
		for (int i = 0; i < screen.getChildCount(); i++) if (type.isInstance(screen.getChildAt(i))) return screen.getChildAt(i);
		return null;
	}

	/**
	 * Calls Host.settle and then Host.idle(100); the tests call it after changing views and before
	 * reading their state.
	 */
	private static void frames() {
		Host.settle();
		Host.idle(100);
	}

	@Test
	public void typingInSearchWidgetStartsSearch() {
		Host.start();
		SearchWidgetView search = (SearchWidgetView) find(SearchWidgetView.class);
		View text = search.findViewById(R.id.search_src_text);
		// Only a key-down for G is dispatched, so one letter must already start the search with
		// the query "g".
		text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_G));
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SearchManager.INTENT_ACTION_GLOBAL_SEARCH, started.getAction());
		assertEquals("g", started.getStringExtra(SearchManager.QUERY));
	}

	/** Records the rotations of one draw; Canvas.rotate(d, x, y) goes through rotate(d). */
	private static class Rotations extends Canvas {
		/**
		 * Holds the angle of each rotate call in call order; a new Rotations is made for each
		 * draw, so only that draw's angles are kept.
		 */
		final List<Float> mDegrees = new ArrayList<>();

		Rotations() {
			super(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void rotate(float degrees) {
			mDegrees.add(degrees);
			// Passes the call on, so the canvas still turns as the clock's drawing expects.
			super.rotate(degrees);
		}
	}

	@Test
	public void analogClockHandsShowTheTimeAndRedrawOnTick() {
		Host.start();
		View clock = find(AnalogClockWidgetView.class).findViewById(R.id.AnalogClockView);
		Calendar now, after;
		Rotations canvas;
		// The draw is repeated until the minute read before it and the minute read after it agree,
		// so the drawn hands and the expected angles use the same minute.
		do {
			now = Calendar.getInstance();
			canvas = new Rotations();
			clock.draw(canvas);
			after = Calendar.getInstance();
		} while (now.get(Calendar.MINUTE) != after.get(Calendar.MINUTE));
		float minute = now.get(Calendar.MINUTE);
		// Calendar.HOUR runs from 0 to 11. At 3:20 the hour hand is (3 + 20/60) * 30 = 100 degrees
		// and the minute hand is 20 * 6 = 120 degrees, giving [100.0, 120.0].
		List<Float> expected = new ArrayList<>();
		// The dial is drawn unturned, and a hand at twelve is no rotation.
		for (float degrees : new float[] { (now.get(Calendar.HOUR) + minute / 60f) * 30f, minute * 6f })
			if (degrees != 0) expected.add(degrees);
		assertEquals(expected, canvas.mDegrees);

		frames();
		assertFalse(clock.isDirty());
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		// The broadcast is delivered on the main looper, so the looper is idled before the clock
		// is checked for invalidation.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(clock.isDirty());
	}

	@Test
	public void appDockTakesADroppedApplicationAndLaunchesIt() {
		Host.start();
		ComponentName notes = Host.install("com.example.notes", "Notes", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
		AppDockWidgetView dock = (AppDockWidgetView) Host.place(new AppDockWidget(), 0, 3);
		View shortcut = Host.place(Host.application(notes, "Notes"), 0, 1);
		frames();

		Host.drag(shortcut, Host.center(dock));
		frames();

		// indexOfChild returns -1 because the shortcut's view has left the screen once the dock
		// took it.
		assertEquals(-1, Host.screen().indexOfChild(shortcut));
		AdapterView<?> gallery = dock.findViewById(R.id.GalleryAppDock);
		assertEquals(1, gallery.getCount());
		View docked = gallery.getChildAt(0);
		assertEquals("Notes", ((TextView) docked).getText().toString());
		Host.click(gallery, 0);
		assertEquals(notes, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
	}

	private static List<String> senders(ListView list) {
		List<String> from = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh with no convertView, so every adapter position is read,
			// including positions that are not laid out.
			View row = list.getAdapter().getView(i, null, list);
			from.add(((TextView) row.findViewById(R.id.ConversationFrom)).getText().toString());
		}
		return from;
	}

	@Test
	public void conversationWidgetListsMessagesAndCallsNewestFirst() {
		// StubProvider is registered for these authorities before the rows are inserted and before
		// start.
		for (String authority : new String[] { "sms", "call_log", "contacts" })
			Robolectric.setupContentProvider(StubProvider.class, authority);
		long now = System.currentTimeMillis(), hour = 3600_000L;
		// This is the first row of the contacts table, so it gets _id 1, which the next message's
		// person column refers to.
		Host.insert("content://contacts/people", "display_name", "Alice");
		Host.insert("content://sms/inbox", "thread_id", 4L, "address", "+15550001", "person", 1L, "date", now - 2 * hour, "body", "Lunch?", "read", 0L);
		Host.insert("content://sms/inbox", "thread_id", 5L, "address", "+15550002", "person", 0L, "date", now - 5 * hour, "body", "Hi", "read", 1L);
		Host.insert("content://call_log/calls", "type", 1L, "date", now - hour, "number", "+15550003", "name", null, "duration", 125L);
		// Outgoing calls and messages older than seven days are left out.
		Host.insert("content://call_log/calls", "type", 2L, "date", now - hour / 2, "number", "+15550009", "name", null, "duration", 5L);
		Host.insert("content://sms/inbox", "thread_id", 7L, "address", "+15550008", "person", 0L, "date", now - 8 * 24 * hour, "body", "Old", "read", 1L);
		Host.start();
		Host.views().getDesktop().setCurrentScreen(3);
		ListView list = Host.place(new ConversationWidget(), 0, 0).findViewById(R.id.ListViewConversation);
		// Newest first: the incoming call from one hour ago has no name and shows its number, then
		// the message from two hours ago shows Alice, then the one from five hours ago.
		assertEquals(List.of("+15550003", "Alice", "+15550002"), senders(list));

		// StubProvider.insert calls notifyChange on the URI, and after frames the list already
		// placed must show the new rows: the message from 30 seconds ago, then the one from 60
		// seconds ago, ahead of the earlier three.
		Host.insert("content://sms/inbox", "thread_id", 6L, "address", "+15550004", "person", 0L, "date", now - 60_000L, "body", "Now", "read", 0L);
		// A message without a body is listed too.
		Host.insert("content://sms/inbox", "thread_id", 8L, "address", "+15550005", "person", 0L, "date", now - 30_000L, "body", null, "read", 0L);
		frames();
		assertEquals(List.of("+15550005", "+15550004", "+15550003", "Alice", "+15550002"), senders(list));
	}
}
