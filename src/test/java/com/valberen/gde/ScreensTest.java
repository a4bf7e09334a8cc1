/*
 * Moves the desktop with synthetic touch strokes, Home intents and preview clicks, then checks
 * which screen is current and how far the desktop has scrolled. fling sends one right-to-left
 * stroke and then lets frames draw the window sixty times as the clock advances, because the
 * desktop reaches its target only while it is drawn. The settings are static, so the @After hook
 * turns looping back on for later tests. A last test records every matrix the stretch transition
 * gives the canvas and maps a point through the first one.
 */
package com.valberen.gde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valberen.gde.gui.views.desktop.Workspace;
import com.valberen.gde.gui.views.desktop.transitions.StretchTransition;
import com.valberen.gde.settings.DesktopSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/** A quick finger stroke from right to left across the desktop. */
	static void fling(Workspace desktop) {
		long t = SystemClock.uptimeMillis();
		int y = desktop.getHeight() / 2;
		// x falls from 280 to 20 in five events: one down, three moves and one up.
		int[] xs = { 280, 230, 150, 70, 20 };
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Event times start at t and step by 10 ms, so the whole stroke lasts 40 ms.
			MotionEvent ev = MotionEvent.obtain(t, t + 10 * i, action, xs[i], y, 0);
			desktop.dispatchTouchEvent(ev);
			ev.recycle();
		}
		frames(desktop);
	}

	/** The window is drawn frame by frame as time goes on; drawing moves a scrolling desktop. */
	static void frames(Workspace desktop) {
		View root = desktop.getRootView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		// Sixty frames 20 ms apart give the scroll 1.2 s of clock time to finish.
		for (int i = 0; i < 60; i++) {
			Host.idle(20);
			root.draw(canvas);
		}
	}

	@Test
	public void flingWrapHomePreviewAndRecreate() {
		ActivityController<GDE> controller = Host.start();
		Workspace desktop = Host.views().getDesktop();
		int width = desktop.getWidth();

		fling(desktop);
		// From the default screen 2 one fling moves to 3, and scrollX is the screen index times
		// the width.
		assertEquals(3, desktop.getCurrentScreen());
		assertEquals(3 * width, desktop.getScrollX());
		fling(desktop);
		fling(desktop);
		// The next flings go from 3 to 4, then wrap from the last screen, 4, to 0 because looping
		// is on.
		assertEquals(0, desktop.getCurrentScreen());
		assertEquals(0, desktop.getScrollX());

		// Home from another screen goes back to the default one, Home there opens the previews.
		controller.newIntent(new Intent(Intent.ACTION_MAIN));
		frames(desktop);
		assertEquals(2, desktop.getCurrentScreen());
		assertEquals(2 * width, desktop.getScrollX());
		assertFalse(Host.views().isPreviewShowing());
		controller.newIntent(new Intent(Intent.ACTION_MAIN));
		Host.settle();
		assertTrue(Host.views().isPreviewShowing());

		ViewGroup middle = controller.get().findViewById(R.id.PreviewSelectRowMiddle);
		// The third child of the middle preview row is expected to select screen 4.
		middle.getChildAt(2).performClick();
		Host.settle();
		assertFalse(Host.views().isPreviewShowing());
		assertEquals(4, desktop.getCurrentScreen());

		// recreate rebuilds the activity, and the current screen must carry over to the new one.
		controller.recreate();
		Host.settle();
		assertEquals(4, Host.views().getDesktop().getCurrentScreen());
	}

	@After
	public void loopAgain() {
		DesktopSettings.LOOP_ENABLED = true;
	}

	@Test
	public void withoutLoopingTheLastScreenStays() {
		Host.start();
		// Looping is switched off only after start, so flinging must read the static flag at that
		// moment.
		DesktopSettings.LOOP_ENABLED = false;
		Workspace desktop = Host.views().getDesktop();
		fling(desktop);
		fling(desktop);
		fling(desktop);
		// The flings go from 2 to 3 to 4, and the third one stays at 4.
		assertEquals(4, desktop.getCurrentScreen());
		assertEquals(4 * desktop.getWidth(), desktop.getScrollX());
	}

	@Test
	public void stretchSplitsTheScreenWhereTheNextPageBegins() {
		Host.start();
		Workspace desktop = Host.views().getDesktop();
		int width = desktop.getWidth();
		// A scrollX of width plus a quarter puts the view a quarter of the way from page 1 to page
		// 2, with page 2 starting at x = 2 * width.
		desktop.scrollTo(width + width / 4, 0);
		List<Matrix> matrices = new ArrayList<>();
		Canvas canvas = new Canvas(Bitmap.createBitmap(width, desktop.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void concat(Matrix matrix) {
				// Each matrix is stored as a copy, so the later check reads it as it was when
				// concat was called.
				matrices.add(new Matrix(matrix));
				super.concat(matrix);
			}
		};
		new StretchTransition().Draw(canvas, desktop);
		// Page 1 is squeezed into the part of the screen left of page 2's start.
		float[] end = { 2 * width, 0 };
		matrices.get(0).mapPoints(end);
		// Page 2's start, 2 * width, must map to itself within half a pixel through page 1's
		// matrix, so page 1's squeezed drawing ends exactly there.
		assertEquals(2 * width, end[0], 0.5f);
	}
}
