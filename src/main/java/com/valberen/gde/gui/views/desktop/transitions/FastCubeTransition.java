/*
 * Draws a cube-like turn between the two screens on either side of the scroll position. Each
 * screen is mapped through a perspective matrix onto a quadrilateral whose shared inner edge stays
 * full height while its outer edge is pulled in and shortened. Draw derives the left index and its
 * visible percentage from scrollX and picks the pair, wrapping at both ends. It fills the canvas
 * black unless a live wallpaper shows, then draws the left face and the right face. Geometry lives
 * in fields shared by both passes, and the pair is kept until the left index changes or
 * Invalidate/Clear restore the sentinel.
 */
package com.valberen.gde.gui.views.desktop.transitions;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.valberen.gde.controllers.WallpaperController;
import com.valberen.gde.gui.views.desktop.Workspace;

public class FastCubeTransition implements WorkspaceTransition {
	static private final String Name = "Cube";
	private final Paint mPaint = new Paint();
	private final Paint erasePaint = new Paint();
	private int screenLeft;
	private float active;
	private float percentage;
	private int child;
	private int percentageLeft;
	private float[] polysrc;
	private Matrix matrix;
	private int leftScreen = -10;
	private int drawLeft = 0;
	private int drawRight = 0;
	private float offset = 50;
	private float offsetX = 20;
	private Rect bsrcRect = new Rect();
	private Rect bdstRect = new Rect();
	int scrollX;
	int width;
	int height;
	int offsetY;

	public FastCubeTransition() {
		mPaint.setAntiAlias(false);
		mPaint.setDither(false);

		erasePaint.setColor(Color.BLACK);

		erasePaint.setDither(false);
		erasePaint.setAntiAlias(false);
	}

	@Override
	public void Draw(Canvas canvas, Workspace workspace) {
		// The canvas matrix only serves as a reusable Matrix object; it is reset before every
		// mapping, so its first contents do not matter.
		if (matrix == null)
			matrix = canvas.getMatrix();

		scrollX = workspace.getScrollX();
		width = canvas.getWidth();
		height = canvas.getHeight();

		// The same boundary rule as the fade: minus 1 puts an exact boundary at the end of the
		// previous screen, and the percentage is the share of the left screen still visible.
		active = (scrollX - 1.0f) / width;
		child = (int) Math.floor(active);
		screenLeft = child * width;

		percentage = 100.0f / width;
		percentage *= (scrollX + ((width - ((scrollX - screenLeft))) - scrollX));
		percentageLeft = (int) percentage;
		percentageRight = (100 - percentageLeft);

		if (child != leftScreen) {
			leftScreen = child;
			// offset is the largest vertical inset of a face's outer edge; height 800 gives about
			// 242.4. It is only refreshed together with the pair.
			offset = (height / 3.3f);
			if (child == -1)
				drawLeft = workspace.getChildCount() - 1;
			else
				drawLeft = child;
			if (child == -1)
				drawRight = 0;
			else if (child == workspace.getChildCount() - 1)
				drawRight = 0;
			else
				drawRight = child + 1;
		}

		// erasePaint is plain black with no transfer mode, so this fills the whole canvas black
		// before the faces are drawn.
		if (!workspace.liveWallpaper())
			canvas.drawPaint(erasePaint);
		{
			// leftOffset pulls the left face's outer edge in by up to offsetX (20) pixels as the
			// right screen takes over; leftWidth is how many pixels the left face spans.
			leftOffset = (offsetX / 100) * percentageRight;
			floatWidth = (float) width;
			leftWidth = ((floatWidth / 100) * (float) percentageLeft);
			matrix.reset();
			// The right side reduces to leftWidth, so the left face is drawn only while its
			// pulled-in outer edge stays left of its inner edge: width 480 at 75 percent gives
			// leftOffset 5 against leftWidth 360.
			if (leftOffset <= floatWidth - (floatWidth - ((floatWidth / 100) * (float) percentageLeft))) {
				// left
				canvas.save();

				// Corners of the child's rectangle in the order top-left, top-right, bottom-left,
				// bottom-right, matching the destination corners one to one.
				polysrc = new float[] {
				(drawLeft) * width,
				0,
				((drawLeft + 1) * width),
				0,
				(drawLeft) * width,
				height,
				((drawLeft + 1) * width),
				height };

				// With width 480, height 800 and 75 percent, the outer edge runs from y about 60.6
				// to 739.4 at x scrollX+5, and the inner edge spans the full height at
				// scrollX+360.
				float[] polydest = new float[] {
				scrollX + leftOffset,
				offset - ((offset / 100) * (float) percentageLeft),
				scrollX + floatWidth - (floatWidth - ((floatWidth / 100) * (float) percentageLeft)),
				0,
				scrollX + leftOffset,
				height - (offset - ((offset / 100) * (float) percentageLeft)),
				scrollX + floatWidth - (floatWidth - ((floatWidth / 100) * (float) percentageLeft)),
				height };

				// setPolyToPoly with 4 points builds the perspective mapping of the rectangle onto
				// the quad, and concat adds it to the current canvas transform.
				matrix.setPolyToPoly(polysrc, 0, polydest, 0, 4);
				canvas.concat(matrix);
				workspace.drawChild(canvas, drawLeft, true, true, mPaint);
				canvas.restore();
				matrix.reset();
			}

			// rightOffset still holds the value set in the last right-face pass (0 before any),
			// because it is only assigned inside this block.
			if (floatWidth - leftWidth > rightOffset) {
				// right
				canvas.save();

				// The right face's outer edge is pulled in by up to offsetX while the left screen
				// stays in view: 75 percent gives 15.
				rightOffset = (offsetX / 100) * (float) percentageLeft;
				polysrc = new float[] {
				(drawRight) * width,
				0,
				((drawRight + 1) * width),
				0,
				(drawRight) * width,
				height,
				((drawRight + 1) * width),
				height };

				// The inner edge starts where the left face ends, at scrollX+leftWidth; with the
				// numbers above the outer edge sits at scrollX+465 and shrinks by about 181.8 at
				// top and bottom.
				float[] polydestRight = new float[] {
				scrollX + leftWidth,
				0,
				scrollX + leftWidth + (floatWidth - leftWidth - rightOffset),
				0 + (offset / 100) * (float) percentageLeft,
				scrollX + leftWidth,
				height,
				scrollX + leftWidth + (floatWidth - leftWidth - rightOffset),
				height - ((offset / 100) * (float) percentageLeft) };

				matrix.setPolyToPoly(polysrc, 0, polydestRight, 0, 4);
				canvas.concat(matrix);
				workspace.drawChild(canvas, drawRight, true, false, mPaint);
				canvas.restore();
			}
		}
	}

	float leftOffset;
	float floatWidth;
	float leftWidth;
	float percentageRight;
	float rightOffset;

	@Override
	public void DrawBackground(Canvas canvas, Workspace workspace) {
		DrawBackgroundScreen(canvas, workspace, workspace.getCurrentScreen());
	}

	@Override
	public void DrawBackgroundScreen(Canvas canvas, Workspace workspace, int screen) {
		// Draws the same fixed per-screen wallpaper slice as the fade: nothing under a live
		// wallpaper or with no bitmap loaded.
		if (!workspace.liveWallpaper() && WallpaperController.ACTIVEWALLPAPER != null) {
			{
				// Even screens use the left slice; odd screens use the second slice if the
				// wallpaper is two view widths wide, else the rightmost slice.
				boolean even = (screen % 2 == 0);
				// Kept in a field; it centres the slice vertically, e.g. a 960-tall wallpaper in
				// an 800-tall view gives 80.
				offsetY = (workspace.mWallpaperHeight - (workspace.getBottom() - workspace.getTop())) / 2;

				bdstRect.set(0, 0, workspace.getWidth(), workspace.getHeight());

				if (even) {
					bsrcRect.set(0, offsetY, workspace.getWidth(), workspace.getHeight() + offsetY);
				} else {
					if (workspace.mWallpaperWidth >= workspace.getWidth() * 2) {
						bsrcRect.set((workspace.getWidth()), offsetY, (workspace.getWidth() * 2), workspace.getHeight() + offsetY);
					} else
						bsrcRect.set((workspace.mWallpaperWidth - workspace.getWidth()), offsetY, workspace.mWallpaperWidth, workspace.getHeight() + offsetY);
				}

				canvas.drawBitmap(WallpaperController.ACTIVEWALLPAPER, bsrcRect, bdstRect, mPaint);
			}
		}
	}

	@Override
	public void Invalidate() {
		leftScreen = -10;
	}

	@Override
	public String getName() {
		return Name;
	}

	@Override
	public boolean isCacheable() {
		return true;
	}

	@Override
	public boolean isBackgroundCacheable() {
		return true;
	}
	
	@Override
	public void Clear() {
		leftScreen = -10;

	}

	@Override
	public boolean SupportsRotate() {
		return true;
	}
}
