/*
 * Draws the same cube-like turn between neighbouring screens as two perspective-mapped quads, but
 * over a scrolling wallpaper instead of a black fill. Draw computes the left screen index and its
 * visible percentage from scrollX and picks the pair with wraparound. It calls DrawBackground,
 * then draws the left and right faces. DrawBackground places the wallpaper at scrollX times
 * mWallpaperOffset, and draws two copies side by side when scrolled before the first screen or
 * past the last. DrawBackgroundScreen places the wallpaper for a single screen in that screen's
 * own coordinates.
 */
package com.valberen.gde.gui.views.desktop.transitions;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.valberen.gde.gui.views.desktop.Workspace;

public class HalfCubeTransition implements WorkspaceTransition {
	static private final String Name = "Normal cubed";
	private final Paint mPaint = new Paint();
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
	private RectF srcRect = new RectF();
	private RectF dstRect = new RectF();
	private float offset = 50;
	private float offsetX = 20;
	int scrollX;
	int width;
	int height;

	public HalfCubeTransition() {
		mPaint.setAntiAlias(false);
		mPaint.setDither(false);
	}

	@Override
	public void Draw(Canvas canvas, Workspace workspace) {
		if (matrix == null)
			matrix = canvas.getMatrix();

		scrollX = workspace.getScrollX();
		width = canvas.getWidth();
		height = canvas.getHeight();

		// Minus 1 puts an exact boundary at the end of the previous screen, so scrollX 0 yields
		// child -1 and a wrapped pair with the last screen on the left.
		active = (scrollX - 1.0f) / width;
		child = (int) Math.floor(active);
		screenLeft = child * width;

		percentage = 100.0f / width;
		percentage *= (scrollX + ((width - ((scrollX - screenLeft))) - scrollX));
		percentageLeft = (int) percentage;
		percentageRight = (100 - percentageLeft);

		if (child != leftScreen) {
			leftScreen = child;
			// The largest vertical inset of a face's outer edge; height 800 gives about 242.4,
			// refreshed only when the pair changes.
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
		// The wallpaper goes first so the faces cover it; under a live wallpaper nothing is
		// painted here.
		if (!workspace.liveWallpaper())
			DrawBackground(canvas, workspace);
		{
			// cube shifts derived from the scrolled percentage
			leftOffset = (offsetX / (float) 100) * percentageRight;
			floatWidth = (float) width;
			leftWidth = ((floatWidth / (float) 100) * (float) percentageLeft);

			matrix.reset();
			// The right side reduces to leftWidth, so the left face is drawn only while its outer
			// edge, pulled in by leftOffset, stays left of its inner edge; at width 480 and 75
			// percent that is 5 against 360.
			if (leftOffset <= floatWidth - (floatWidth - ((floatWidth / (float) 100) * (float) percentageLeft))) {
				// left
				canvas.save();

				srcRect.set(drawLeft * width, 0, (drawLeft + 1) * width, height);

				dstRect.set(scrollX, 0, scrollX + (width / 100) * (percentageLeft), height);
				// Corners top-left, top-right, bottom-left, bottom-right of the child at
				// drawLeft*width, mapped in that order onto the quad below.
				polysrc = new float[] {
						(drawLeft) * width, 0,
						((drawLeft + 1) * width), 0,
						(drawLeft) * width, height,
						((drawLeft + 1) * width), height };
				// With height 800 and 75 percent the outer edge spans y about 60.6 to 739.4, while
				// the inner edge at scrollX+leftWidth keeps the full height.
				float[] polydest = new float[] {
						scrollX + leftOffset,
						offset - ((offset / 100) * (float) percentageLeft),
						scrollX + floatWidth - (floatWidth - ((floatWidth / 100) * (float) percentageLeft)),
						0,
						scrollX + leftOffset,
						height - (offset - ((offset / 100) * (float) percentageLeft)),
						scrollX + floatWidth - (floatWidth - ((floatWidth / 100) * (float) percentageLeft)), height };

				// setPolyToPoly with 4 points gives the perspective mapping; concat applies it
				// within the save/restore pair only.
				matrix.setPolyToPoly(polysrc, 0, polydest, 0, 4);
				canvas.concat(matrix);
				workspace.drawChild(canvas, drawLeft, true, true, mPaint);
				canvas.restore();
				matrix.reset();
			}

			// rightOffset here is still the value from the last right-face pass (0 before any),
			// since it is only assigned inside this block.
			if (floatWidth - leftWidth > rightOffset) {
				// right
				canvas.save();
				srcRect.set(drawRight * width, 0, (drawRight + 1) * width, height);
				dstRect.set(scrollX + (width / 100) * (percentageLeft), 0, scrollX + width, height);
				// Up to offsetX pixels, growing with the left screen's share: 75 percent gives 15.
				rightOffset = offsetX / (float) 100 * (float) percentageLeft;
				polysrc = new float[] {
						(drawRight) * width, 0,
						((drawRight + 1) * width), 0,
						(drawRight) * width, height,
						((drawRight + 1) * width), height };

				// The inner edge joins the left face at scrollX+leftWidth at full height; the
				// outer edge sits offsetX-scaled short of the right side and shrinks by
				// offset*percentageLeft/100 at top and bottom.
				float[] polydestRight = new float[] {
						scrollX + leftWidth,
						0,
						scrollX + leftWidth + (floatWidth - leftWidth - rightOffset),
						0 + ((offset / 100) * (float) percentageLeft),
						scrollX + leftWidth,
						height,
						scrollX + leftWidth + (floatWidth - leftWidth - rightOffset),
						height - (offset / 100 * (float) percentageLeft) };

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
		if (!workspace.liveWallpaper()) {
			Bitmap bg = workspace.getWallpaper();
			if (bg != null) {
				// The wallpaper follows the scroll at the mWallpaperOffset rate: scrollX 960 with
				// offset 0.25 gives 240.
				float xPos = workspace.getScrollX() * workspace.mWallpaperOffset;
				// Clamp so the wallpaper still covers the view's right edge.
				if (xPos + workspace.mWallpaperWidth < workspace.getRight() - workspace.getLeft()) {
					// With a 480-wide view and a 600-wide wallpaper, xPos -200 would end at 400,
					// so it becomes 480 - 600 = -120.
					xPos = workspace.getRight() - workspace.getLeft() - workspace.mWallpaperWidth;
				}

				// Scrolled before the first screen: two copies meet at x 0, one ending there and
				// one starting there. The y value centres the bitmap vertically, e.g. -80 for a
				// 960-tall wallpaper in an 800-tall view.
				if (workspace.getScrollX() < 0) {
					canvas.drawBitmap(bg, -workspace.mWallpaperWidth,
							(workspace.getBottom() - workspace.getTop() - workspace.mWallpaperHeight) / 2, mPaint);
					canvas.drawBitmap(bg, 0, (workspace.getBottom() - workspace.getTop() - workspace.mWallpaperHeight) / 2, mPaint);
				} else if (workspace.getScrollX() > (workspace.getChildCount() - 1) * canvas.getWidth()) {
					// Scrolled past the last screen: the copies meet at childCount*width, where
					// the last screen ends.
					canvas.drawBitmap(bg, (workspace.getChildCount() * canvas.getWidth()) - workspace.mWallpaperWidth,
							(workspace.getBottom() - workspace.getTop() - workspace.mWallpaperHeight) / 2, mPaint);
					canvas.drawBitmap(bg, workspace.getChildCount() * canvas.getWidth(),
							(workspace.getBottom() - workspace.getTop() - workspace.mWallpaperHeight) / 2, mPaint);
				} else
					canvas.drawBitmap(bg, xPos, (workspace.getBottom() - workspace.getTop() - workspace.mWallpaperHeight) / 2, mPaint);

			}
		}
	}

	@Override
	public void DrawBackgroundScreen(Canvas canvas, Workspace workspace, int screen) {
		if (!workspace.liveWallpaper()) {
			Bitmap bg = workspace.getWallpaper();
			if (bg != null) {
				// Uses the screen's resting scroll, width*screen, in place of scrollX, then
				// subtracts it again so the wallpaper lands in the screen's own coordinates: width
				// 480, screen 2 and offset 0.25 give xPos 240, drawn at -720.
				float xPos = workspace.getWidth() * screen * workspace.mWallpaperOffset;
				// Clamp so the wallpaper still covers the view's right edge.
				if (xPos + workspace.mWallpaperWidth < workspace.getRight() - workspace.getLeft()) {
					xPos = workspace.getRight() - workspace.getLeft() - workspace.mWallpaperWidth;
				}

				canvas.drawBitmap(bg, xPos - (workspace.getWidth() * screen),
						(workspace.getBottom() - workspace.getTop() - workspace.mWallpaperHeight) / 2, mPaint);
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
		// Returns false: this background moves with scrollX, unlike the fixed per-screen slices
		// drawn by the fade and fast cube.
		return false;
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
