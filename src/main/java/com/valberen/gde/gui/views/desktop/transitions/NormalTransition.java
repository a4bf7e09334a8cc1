/*
 * Draws the plain sliding transition: neighbouring screens are drawn without extra transforms over
 * a wallpaper that moves at a fraction of the scroll. Draw finds the screen at the left of the
 * viewport from scrollX, paints the background, then draws that screen and the next. Before the
 * first screen it wraps to the last, and past the last it wraps to screen 0, moving the wrapped
 * screen by a whole row of screens. No pair is stored here, so Invalidate and Clear have nothing
 * to reset.
 */
package com.valberen.gde.gui.views.desktop.transitions;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.valberen.gde.gui.views.desktop.Workspace;

public class NormalTransition implements WorkspaceTransition {
	static private final String Name = "Normal";
	private final Paint mPaint = new Paint();
	int leftScreen = -10;
	
	public NormalTransition() {
		mPaint.setAntiAlias(false);
		mPaint.setDither(false);
		
		
	}

	@Override
	public void Draw(Canvas canvas, Workspace workspace) {

		final int scrollX = workspace.getScrollX();
		final int screenWidth = canvas.getWidth();
		// Unlike the other transitions there is no minus 1, so with width 480 scrollX 480 gives
		// child 1 and scrollX 0 gives child 0.
		final float active = (float) scrollX / (float) screenWidth;
		final int child = (int) Math.floor(active);
		DrawBackground(canvas, workspace);
			if (child >= 0)
				workspace.drawChild(canvas, child, true, true, null);
			else {
				// child -1 means scrolled before the first screen: screen 0 is drawn, then the
				// last screen is moved left by childCount*width so it sits just before screen 0.
				// With 3 screens of 480 an offset of 960 becomes -480.
				workspace.drawChild(canvas, 0, true, true, null);
				canvas.save();
				canvas.translate(-workspace.getChildCount() * canvas.getWidth(), 0);
				workspace.drawChild(canvas, workspace.getChildCount() - 1, true, true, null);
				canvas.restore();
			}

			// Past the last screen there is no child+1, so screen 0 is moved right by
			// childCount*width to follow the last one, e.g. from 0 to 1440 with 3 screens of 480.
			if (child + 1 < workspace.getChildCount())
				workspace.drawChild(canvas, child + 1, true, true, null);
			else {
				canvas.save();
				canvas.translate(workspace.getChildCount() * canvas.getWidth(), 0);
				workspace.drawChild(canvas, 0, true, true, null);
				canvas.restore();
			}
	}

	@Override
	public void DrawBackground(Canvas canvas, Workspace workspace) {
		if (!workspace.liveWallpaper()) {
			Bitmap bg = workspace.getWallpaper();
			if (bg != null) {
				// Wallpaper x follows the scroll at the mWallpaperOffset rate and is clamped to
				// keep the right edge covered; the two-copy cases cover the wrapped areas before
				// screen 0 and after the last screen.
				float xPos = workspace.getScrollX() * workspace.mWallpaperOffset;
				// Clamp so the wallpaper still covers the view's right edge.
				if (xPos + workspace.mWallpaperWidth < workspace.getRight() - workspace.getLeft()) {
					xPos = workspace.getRight() - workspace.getLeft() - workspace.mWallpaperWidth;
				}

				if (workspace.getScrollX() < 0) {
					canvas.drawBitmap(bg, -workspace.mWallpaperWidth,
							(workspace.getBottom() - workspace.getTop() - workspace.mWallpaperHeight) / 2, mPaint);
					canvas.drawBitmap(bg, 0, (workspace.getBottom() - workspace.getTop() - workspace.mWallpaperHeight) / 2, mPaint);
				} else if (workspace.getScrollX() > (workspace.getChildCount() - 1) * canvas.getWidth()) {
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
				// The resting scroll width*screen stands in for scrollX and is subtracted again at
				// draw time, giving the wallpaper position relative to that screen.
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
		
		
	}

	@Override
	final public String getName() {
		return Name;
	}

	@Override
	public boolean isCacheable() {
		// Returns false for both the screens and the background, unlike the three other
		// transitions.
		return false;
	}

	@Override
	public boolean isBackgroundCacheable() {
		return false;
	}

	@Override
	public void Clear() {
		

	}

	@Override
	public boolean SupportsRotate() {
		return true;
	}

}
