/*
 * Draws a page transition in which the two pages on either side of the scroll position are each
 * squeezed into their visible share of the screen. Draw works out the left page from the scroll
 * offset, caches the left/right pair until that page changes, and maps each page into its strip
 * with a matrix. Paging wraps at both ends, and the background is a wallpaper slice chosen by
 * whether the screen number is odd or even.
 */
package com.valberen.gde.gui.views.desktop.transitions;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.valberen.gde.controllers.WallpaperController;
import com.valberen.gde.gui.views.desktop.Workspace;

public class StretchTransition implements WorkspaceTransition {
	private final Paint mPaint = new Paint();
	private float active;
	private int child;
	private int screenLeft;
	private float percentage;
	/**
	 * Left page index that drawLeft and drawRight were computed for; -10 matches no page, so the
	 * next Draw recomputes them.
	 */
	private int leftScreen = -10;
	private int drawLeft = 0;
	private int drawRight = 0;
	private RectF srcRect = new RectF();
	private RectF dstRect = new RectF();
	private Matrix matrix;
	private Rect bsrcRect = new Rect();
	private Rect bdstRect = new Rect();

	private static final String Name = "Stretch";

	public StretchTransition() {
		mPaint.setAntiAlias(false);
		mPaint.setDither(false);
	}

	@Override
	public void Draw(Canvas canvas, Workspace workspace) {
		// The matrix is taken once from the first canvas and only reset afterwards, so no Matrix
		// is allocated per frame.
		if (matrix == null)
			matrix = canvas.getMatrix();
		final int ScrollX = workspace.getScrollX();
		final int Width = canvas.getWidth();
		final int Height = canvas.getHeight();

		// Subtracting 1 counts an exact page boundary as the previous page: with Width 480 and
		// ScrollX 480, child is 0 and the left page gets zero width.
		active = ((float) ScrollX - 1) / Width;
		child = (int) Math.floor(active);
		screenLeft = child * Width;

		// This reduces to 100 * (screenLeft + Width - ScrollX) / Width; with ScrollX 600 and Width
		// 480, child is 1, screenLeft is 480 and the left page gets 75.
		percentage = 100.0f / Width;
		percentage = percentage
				* ((float) ScrollX + ((float) Width - ((float) ScrollX - (float) screenLeft)) - (float) ScrollX);

		if (child != leftScreen) {
			leftScreen = child;
			// A scroll before page 0 gives child -1, which puts the last page on the left and page
			// 0 on the right.
			if (child == -1) {
				drawLeft = workspace.getChildCount() - 1;
			} else {
				drawLeft = child;
			}
			if (child == -1) {
				drawRight = 0;
			} else if (child == workspace.getChildCount() - 1) {
				drawRight = 0;
			} else {
				drawRight = child + 1;
			}
		}
		matrix.reset();
		// save/restore keeps the left page's matrix from shifting the right page.
		canvas.save();
		srcRect.set(drawLeft * Width, 0, (drawLeft + 1) * Width, Height);

		// The split point is the left page's share of the width; the right page's rectangle starts
		// at the same value, so no gap appears.
		dstRect.set(ScrollX, 0, (Width * percentage / 100) + ScrollX, Height);
		matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.FILL);
		canvas.concat(matrix);
		workspace.drawChild(canvas, drawLeft, true, true, mPaint);
		canvas.restore();

		matrix.reset();
		canvas.save();
		srcRect.set(drawRight * Width, 0, (drawRight + 1) * Width, Height);
		dstRect.set((Width * percentage / 100) + ScrollX, 0, ScrollX + Width, Height);
		matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.FILL);
		canvas.concat(matrix);
		workspace.drawChild(canvas, drawRight, true, false, mPaint);
		canvas.restore();
	}

	@Override
	public void DrawBackground(Canvas canvas, Workspace workspace) {
		DrawBackgroundScreen(canvas, workspace, workspace.getCurrentScreen());
	}

	@Override
	public void DrawBackgroundScreen(Canvas canvas, Workspace workspace, int Screen) {
		if (!workspace.liveWallpaper()) {
			if (WallpaperController.ACTIVEWALLPAPER != null) {
				// Even screens show the left slice of the bitmap and odd screens the next width,
				// or its rightmost width if it is narrower than two screens; offsetY centres it
				// vertically.
				boolean isEven = Screen % 2 == 0;
				int offsetY = (workspace.mWallpaperHeight - (workspace.getBottom() - workspace.getTop())) / 2;
				bdstRect.set(0, 0, workspace.getWidth(), workspace.getHeight());
				if (isEven) {
					bsrcRect.set(0, offsetY, workspace.getWidth(), workspace.getHeight() + offsetY);
				} else {
					if (workspace.mWallpaperWidth >= workspace.getWidth() * 2) {
						bsrcRect.set(workspace.getWidth(), offsetY, workspace.getWidth() * 2, workspace.getHeight()
								+ offsetY);
					} else {
						bsrcRect.set(workspace.mWallpaperWidth - workspace.getWidth(), offsetY,
								workspace.mWallpaperWidth, workspace.getHeight() + offsetY);
					}
				}
				canvas.drawBitmap(WallpaperController.ACTIVEWALLPAPER, bsrcRect, bdstRect, mPaint);
			}
		}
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

	@Override
	public void Invalidate() {
		leftScreen = -10;
	}

	@Override
	public String getName() {
		return Name;
	}
}
