/*
 * A Drawable backed by a theme bitmap, drawn as a nine-patch when the bitmap carries a nine-patch
 * chunk and otherwise as a plain bitmap stretched to the target rectangle. The constructor and
 * setBitmap run the same setup: snap the scale to 0.75, 1.0 or 1.5, pick the filtering paint for
 * any scale other than 1, and record raw and scaled sizes. Scaled sizes answer the intrinsic and
 * minimum size queries, while the unscaled sizes come from the nine-patch when one is built. draw
 * paints into the drawable's bounds, and Draw paints into a rectangle the caller supplies.
 */
package com.valberen.gde.gui.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ThemeDrawable extends Drawable {

    /**
     * Padding reported by getPadding; a left value of -1 means no padding.
     */
    private Rect mPadding;
    private Paint mPaint;
    private Bitmap mThemeBitmap;
	/**
	 * Set to true only after a NinePatch was built from the bitmap's chunk.
	 */
	private boolean isNinePatch = false;
	private NinePatch mNinePatch;

    /**
     * Source rectangle covering the whole bitmap, used when drawing without a nine-patch.
     */
    private Rect mRect = new Rect();
    private Rect mCanvasRect;

	private int mWidth;
	private int mHeight;

	private int mScaledWidth;
	private int mScaledHeight;

	/**
	 * Shared by all instances; the filtered paint smooths bitmaps drawn at a scale other than 1.
	 */
	private static Paint PAINT_FILTERED = new Paint();
	private static Paint PAINT_NORMAL = new Paint();

	static{
		PAINT_FILTERED.setDither(true);
		PAINT_FILTERED.setAntiAlias(false);
		PAINT_FILTERED.setFilterBitmap(true);
		PAINT_NORMAL.setDither(false);
		PAINT_NORMAL.setAntiAlias(false);
	}

	private float mScale;

    /**
     * Empty drawable: draw returns at once and every size is zero until setBitmap is called.
     */
    public ThemeDrawable() {
		mWidth = 0;
		mHeight = 0;

		mScaledWidth = 0;
		mScaledHeight = 0;
    }

    public ThemeDrawable(Bitmap ThemeBitmap, Rect BitmapPadding, float Scale) {
		mThemeBitmap = ThemeBitmap;
		mPadding = BitmapPadding;
		mScale = getFixedScale(Scale);

		if(mScale != 1.0f)
			mPaint = PAINT_FILTERED;
		else
			mPaint = PAINT_NORMAL;
		
		mRect.set(0, 0, mThemeBitmap.getWidth(), mThemeBitmap.getHeight());
		mWidth = mThemeBitmap.getWidth();
		// Truncated to int: a 25 px bitmap at scale 1.5 reports 37.
		mScaledWidth = (int)(mThemeBitmap.getWidth()*mScale);
		mHeight = mThemeBitmap.getHeight();
		mScaledHeight = (int)(mThemeBitmap.getHeight()*mScale);

        if (mThemeBitmap.getNinePatchChunk() != null) {
            try {
				// If building the nine-patch throws, the bitmap is drawn as a plain stretched
				// image.
				mNinePatch = new NinePatch(mThemeBitmap, mThemeBitmap.getNinePatchChunk(), null);
				isNinePatch = true;
				mWidth = mNinePatch.getWidth();
				mHeight = mNinePatch.getHeight();
            } catch (Exception ex) {
				isNinePatch = false;
            }
        }
    }

	/**
	 * The previously held bitmap is recycled before the new one is taken, so any other holder of
	 * that old bitmap must stop drawing it.
	 */
	public void setBitmap(Bitmap ThemeBitmap, Rect BitmapPadding, float Scale) {
		try{
			if (mThemeBitmap != null) {
				mThemeBitmap.recycle();
				mThemeBitmap = null;
			}
		}catch (Exception ex) {
        }

		mThemeBitmap = ThemeBitmap;
		mPadding = BitmapPadding;
		mScale = getFixedScale(Scale);

		if(mScale != 1.0f)
			mPaint = PAINT_FILTERED;
		else
			mPaint = PAINT_NORMAL;

		mRect.set(0, 0, mThemeBitmap.getWidth(), mThemeBitmap.getHeight());
		mWidth = mThemeBitmap.getWidth();
		mScaledWidth = (int)(mThemeBitmap.getWidth()*mScale);
		mHeight = mThemeBitmap.getHeight();
		mScaledHeight = (int)(mThemeBitmap.getHeight()*mScale);

		// the previous nine-patch refers to the recycled bitmap
		isNinePatch = false;
		mNinePatch = null;

        if (mThemeBitmap.getNinePatchChunk() != null) {
            try {
				mNinePatch = new NinePatch(mThemeBitmap, mThemeBitmap.getNinePatchChunk(), null);
				isNinePatch = true;
				mWidth = mNinePatch.getWidth();
				mHeight = mNinePatch.getHeight();
			} catch (Exception ex) {
				isNinePatch = false;
            }
        }
	}


	@Override
	public boolean getPadding(Rect padding) {
		if(mPadding == null)
			return false;
		// Returning false tells the caller there is no padding, and the given Rect is left
		// untouched.
		if(mPadding.left != (-1)){
			padding.set(mPadding);
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Same as draw, but into a caller-given rectangle that ignores the drawable's bounds.
	 */
	public void Draw(Canvas canvas, Rect location){
		if(isNinePatch) {
			if(mNinePatch != null) {
				mNinePatch.draw(canvas, location, mPaint);										
			} 
		} else {
			// Recycled bitmaps are skipped, since drawing a recycled bitmap throws.
			if (mThemeBitmap != null && mThemeBitmap.isRecycled() == false) {
				canvas.drawBitmap(mThemeBitmap, mRect, location, mPaint);	
			} 
		}
	}

	public Bitmap getBitmap() {
		return mThemeBitmap;
	}

	public NinePatch getNinePatch() {
		return mNinePatch;
	}

    @Override
    public void draw(Canvas canvas) {
		if(mNinePatch == null && mThemeBitmap == null)
			return;

		// Bounds are set by the host view; the whole bitmap or nine-patch is stretched to fill
		// them.
		mCanvasRect = super.getBounds();
		if(isNinePatch) {
			if(mNinePatch != null) {
				mNinePatch.draw(canvas, mCanvasRect, mPaint);
			}
		} else {
			if(mThemeBitmap != null && mThemeBitmap.isRecycled() == false) {
				canvas.drawBitmap(mThemeBitmap, mRect, mCanvasRect, mPaint);
			}
		}
    }

    @Override
    public int getOpacity() {
        // Always reported as translucent, so the host never treats the area as fully covered.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getIntrinsicWidth() {
        // Scaled size, so layouts size the drawable at the snapped scale rather than at the
        // bitmap's pixel size.
        return mScaledWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mScaledHeight;
    }

    @Override
    public int getMinimumWidth() {
        return mScaledWidth;
    }

    @Override
    public int getMinimumHeight() {
        return mScaledHeight;
    }

	public int getUnscaledWidth() {
		// Nine-patch width when one was built, otherwise the bitmap width.
		return mWidth;
	}

	public int getUnscaledHeight() {
		return mHeight;
	}

	// Snaps the scale to one of the supported factors: 0.75, 1.0 or 1.5.
	public float getFixedScale(float Scale) {
		// For example, 1.33 gives 1.5, 0.9 gives 1.0 and 0.7 gives 0.75; the limits 1.2 and 0.8
		// themselves give 1.0.
		if(Scale > 1.2f) 
			return 1.5f;
		else if(Scale < 0.8f)
			return 0.75f;
		else
			return 1.0f;
	}

}
