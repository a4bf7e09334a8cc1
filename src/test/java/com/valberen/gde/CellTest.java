/*
 * Checks the desktop grid helpers. One test finds the first vacant cell of a span on the default
 * screen or in a given occupancy. The other turns a pixel size into spans, rounding up and
 * limiting each span to four. Results are returned as {x, y} cell pairs.
 */
package com.valberen.gde;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.valberen.gde.gui.views.desktop.DesktopScreen;
import com.valberen.gde.gui.views.desktop.Workspace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CellTest {
	static int[] find(DesktopScreen.CellInfo info, int spanX, int spanY) {
		int[] xy = new int[2];
		// Returns null when the search finds no room for the span.
		return info.findCellForSpan(xy, spanX, spanY) ? xy : null;
	}

	@Test
	public void vacancySearchesRowByRowOnTheScreenOrTheGivenOccupancy() {
		Host.start();
		Workspace desktop = Host.views().getDesktop();

		// The default screen: search widget over row 0, clock on cells 1..2 x 1..2.
		DesktopScreen.CellInfo info = desktop.findAllVacantCells(null);
		assertEquals(2, info.screen);
		// Row 0 is full and cell (0,1) is free, so a 1 by 1 span lands at (0,1). Only row 3 is
		// fully empty, so a 4 by 1 span lands there.
		assertArrayEquals(new int[] { 0, 1 }, find(info, 1, 1));
		assertArrayEquals(new int[] { 0, 3 }, find(info, 4, 1));
		assertEquals(null, find(info, 2, 2));

		// An occupancy given row by row.
		boolean T = true, F = false;
		// The array is in row-major order, with index = y * 4 + x, and true marks a taken cell.
		info = desktop.findAllVacantCells(new boolean[] {
				T, T, T, T,
				T, F, F, T,
				F, T, T, T,
				F, T, T, T });
		assertArrayEquals(new int[] { 1, 1 }, find(info, 1, 1));
		assertArrayEquals(new int[] { 1, 1 }, find(info, 2, 1));
		// A 1 by 2 span fails at (1,1) and (2,1) because the cells below them are taken, so column
		// 0 from row 2 is the first to fit.
		assertArrayEquals(new int[] { 0, 2 }, find(info, 1, 2));
		assertEquals(null, find(info, 1, 3));
	}

	@Test
	public void widgetSizeBecomesTheSpansThatCoverItWithinTheGrid() {
		Host.start();
		DesktopScreen screen = (DesktopScreen) Host.views().getDesktop().getChildAt(2);
		int w = screen.getWidth() / 4, h = (screen.getHeight() - 88) / 4;
		// Spans round up. For example, w + 1 gives 2 and 2h + 1 gives 3, and a size ten times the
		// cell is limited to 4.
		assertArrayEquals(new int[] { 1, 1 }, screen.rectToCell(1, 1));
		assertArrayEquals(new int[] { 1, 1 }, screen.rectToCell(w, h));
		assertArrayEquals(new int[] { 2, 3 }, screen.rectToCell(w + 1, 2 * h + 1));
		assertArrayEquals(new int[] { 4, 4 }, screen.rectToCell(10 * w, 10 * h));
	}
}
