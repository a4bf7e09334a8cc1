/*
 * Cross-fades between the two screens on either side of the scroll position instead of sliding
 * them apart, over a fixed wallpaper slice per screen. Draw turns scrollX into a left screen index
 * and the share of that screen still in view. It picks the left and right screens, wrapping at
 * both ends, and draws both at the same spot with alphas that add up to about 255. The chosen pair
 * is kept in leftScreen/drawLeft/drawRight and recomputed only when the left index changes;
 * Invalidate and Clear force a recompute by restoring the sentinel.
 */
package com.valberen.gde.gui.views.desktop.transitions;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.valberen.gde.controllers.WallpaperController;
import com.valberen.gde.gui.views.desktop.Workspace;

public class FadeTransition implements WorkspaceTransition {
	static private final String Name = "Fade";
	private final Paint mPaint = new Paint();
	private final Paint alphaPaint = new Paint();
	private final Paint erasePaint = new Paint();
	private int screenLeft;
	private float active;
	private float percentage;
	private int child;
	private int percentageLeft;
	private Rect bsrcRect = new Rect();
	private Rect bdstRect = new Rect();
	/**
	 * -10 marks "no pair chosen yet", so the first Draw after construction, Invalidate or Clear
	 * always recomputes drawLeft and drawRight.
	 */
	private int leftScreen = -10;
	private int drawLeft = 0;
	private int drawRight = 0;

	public FadeTransition() {
		mPaint.setAntiAlias(false);
		mPaint.setDither(false);

		alphaPaint.setAntiAlias(false);
		alphaPaint.setDither(false);

		erasePaint.setColor(Color.BLACK);
		erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	@Override
	public void Draw(Canvas canvas, Workspace workspace) {

		int scrollX = workspace.getScrollX();
		final int screenWidth = canvas.getWidth();
		final int screenHeight = canvas.getHeight();
		
		// Subtracting 1 makes an exact screen boundary count as the end of the previous screen:
		// with width 480, scrollX 480 gives 479/480, so child 0, and scrollX 0 gives child -1.
		active = (scrollX - 1.0f) / screenWidth;
		child = (int) Math.floor(active);
		screenLeft = child * screenWidth;

		percentage = 100.0f/screenWidth;
		// Reduces to 100 * (width - (scrollX - screenLeft)) / width, the percentage of the left
		// screen still in view: width 480 and scrollX 600 give child 1, screenLeft 480 and (480 -
		// 120) * 100 / 480 = 75.
		percentage *= (scrollX + ((screenWidth - ((scrollX - screenLeft))) - scrollX));
		percentageLeft = (int) percentage;
		if (child != leftScreen) {
			leftScreen = child;
			// At child -1 (at or before the first screen) the left screen wraps to the last child
			// and the right one is screen 0; on the last child the right one also wraps to screen
			// 0.
			if (child == -1) {
				drawLeft = workspace.getChildCount() - 1;
			} else
				drawLeft = child;
			if (child == -1)
				drawRight = 0;
			else if (child == workspace.getChildCount() - 1)
				drawRight = 0;
			else
				drawRight = child + 1;
		}
		
		// At 75 percent the right screen gets alpha 63 and the left 191, so the left screen fades
		// out as it scrolls away and the right one fades in.
		float alpha = (255 - (percentageLeft * 2.55f));
		float alpha2 = (percentageLeft * 2.55f);

		alphaPaint.setAlpha((int) alpha);
		canvas.save();
		// Shifts by scrollX minus drawRight*width so both screens land over the same visible area
		// rather than side by side; save/restore keeps the shift from reaching the next draw.
		canvas.translate(-(drawRight * canvas.getWidth() - scrollX), 0);
		workspace.drawChild(canvas, drawRight, true, false, alphaPaint);
		canvas.restore();

		// The left screen is drawn second, over the right one.
		alphaPaint.setAlpha((int) alpha2);
		canvas.save();
		canvas.translate(-(drawLeft * canvas.getWidth() - scrollX), 0);
		workspace.drawChild(canvas, drawLeft, true, true, alphaPaint);
		canvas.restore();
		
		// reset() clears the alpha and every flag, so anti-alias and dither are switched off again
		// to match the constructor.
		alphaPaint.reset();
		alphaPaint.setAntiAlias(false);
		alphaPaint.setDither(false);	

	}

	@Override
	public void DrawBackground(Canvas canvas, Workspace workspace) {
		DrawBackgroundScreen(canvas, workspace, workspace.getCurrentScreen());
	}

	@Override
	public void DrawBackgroundScreen(Canvas canvas, Workspace workspace, int screen) {
		// Nothing is drawn under a live wallpaper or while no wallpaper bitmap is loaded.
		if (!workspace.liveWallpaper() && WallpaperController.ACTIVEWALLPAPER != null) {
			{
				// Even screens show the leftmost view-width slice; odd screens show the second
				// slice when the wallpaper is at least two widths wide, otherwise its rightmost
				// slice.
				boolean even = (screen % 2 == 0);
				// Centres the slice vertically: a 960-tall wallpaper in an 800-tall view gives 80,
				// so rows 80 to 880 are used.
				final int wallpaperDrawOffsetY = (workspace.mWallpaperHeight - (workspace.getBottom() - workspace.getTop())) / 2;
	
				bdstRect.set(0, 0, workspace.getWidth(), workspace.getHeight());
	
				if (even) {
					bsrcRect.set(0, wallpaperDrawOffsetY, workspace.getWidth(), workspace.getHeight() + wallpaperDrawOffsetY);
				} else {
					if (workspace.mWallpaperWidth >= workspace.getWidth() * 2) {
						bsrcRect.set((workspace.getWidth()), wallpaperDrawOffsetY, (workspace.getWidth() * 2), workspace.getHeight() + wallpaperDrawOffsetY);
					} else
						bsrcRect.set((workspace.mWallpaperWidth - workspace.getWidth()), wallpaperDrawOffsetY, workspace.mWallpaperWidth, workspace.getHeight() + wallpaperDrawOffsetY);
				}

				// The slice is scaled into a rectangle the size of the view.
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
