/*
 * A Drawable that keeps a square copy of a named thumbnail bitmap. Each bitmap passed in goes
 * through scaleThumbnail: a square one within IconHandler.THUMBNAIL_SIZE is kept as it is, and any
 * other is shrunk to fit if needed and centred on a new transparent square, after which the input
 * is recycled unless it is the shared ApplicationItem.DEFAULTICON. draw copies the bitmap at 1:1
 * when it covers the bounds and stretches it otherwise, while the reported sizes are always
 * THUMBNAIL_SIZE. clear frees the held bitmap, again sparing the default icon.
 */
package com.valberen.gde.gui.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.valberen.gde.data.types.ApplicationItem;
import com.valberen.gde.resources.IconHandler;

public class ThumbnailDrawable extends Drawable {

	private String mThumbnailName;
    /**
     * Replaced on each scaleThumbnail call and also returned by getBitmap.
     */
    public Bitmap mThumbnailBitmap;

    /**
     * Source rectangle covering the whole square bitmap, kept in step with it by scaleThumbnail.
     */
    private Rect mThumbnailRect = new Rect();
    private Rect mCanvasRect;

	private int mThumbnailWidth;
	private int mThumbnailHeight;

	private static final Paint PAINT_NORMAL = new Paint();
	private static final Paint PAINT_FILTERED = new Paint();

	static{
		PAINT_FILTERED.setFilterBitmap(true);
		PAINT_NORMAL.setDither(false);
	}

    public ThumbnailDrawable(Bitmap Thumbnail, String Name) {
		mThumbnailName = Name;
		scaleThumbnail(Thumbnail);
    }

	public String getName() {
		return mThumbnailName;
	}

	public void setBitmap(Bitmap Thumbnail) {
		// The passed bitmap may be recycled here, so the caller hands over ownership of it.
		scaleThumbnail(Thumbnail);
	}

	public void clear() {
		// The default icon is shared, so it is never recycled here.
		if(mThumbnailBitmap != null && mThumbnailBitmap != ApplicationItem.DEFAULTICON) {
			mThumbnailBitmap.recycle();
			mThumbnailBitmap = null;
		}
	}

    @Override
    public void draw(Canvas canvas) {
		if (mThumbnailBitmap != null && !mThumbnailBitmap.isRecycled()) {
			mCanvasRect = getBounds();
			// When the bitmap is at least as large as the bounds in both directions it is drawn at
			// 1:1 from the bounds' top-left without scaling down; otherwise it is stretched to
			// fill the bounds with filtering.
			if (mThumbnailWidth >= (mCanvasRect.right - mCanvasRect.left) && mThumbnailHeight >= (mCanvasRect.bottom - mCanvasRect.top)) {
				canvas.drawBitmap(mThumbnailBitmap, mCanvasRect.left, mCanvasRect.top, PAINT_NORMAL);	
			} else {
				canvas.drawBitmap(mThumbnailBitmap, mThumbnailRect, mCanvasRect, PAINT_FILTERED);
			}
 		} 
    }

    @Override
    public int getOpacity() {
        // After clear() no bitmap is held and draw() paints nothing.
        return mThumbnailBitmap == null ? PixelFormat.TRANSPARENT : mThumbnailBitmap.hasAlpha() ? PixelFormat.TRANSLUCENT : PixelFormat.OPAQUE;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

	// Pads the thumbnail to a square, shrinking it first if it exceeds THUMBNAIL_SIZE.
	void scaleThumbnail(Bitmap Thumbnail) {
		// Taken when both sides fit within THUMBNAIL_SIZE; larger images go to the scaling branch
		// below.
		if(Thumbnail.getWidth() <= IconHandler.THUMBNAIL_SIZE && Thumbnail.getHeight() <= IconHandler.THUMBNAIL_SIZE) {

			if(Thumbnail.getWidth() != Thumbnail.getHeight()) {
				int dx = 0;
				int dy = 0;

				int iWidth = Thumbnail.getWidth();
				int iHeight = Thumbnail.getHeight();

				// Pads the short side: a 30×20 image gets dy = 5 and a 30×30 canvas, with the
				// image covering rows 5 to 25.
				if(iWidth > iHeight) {
					dy = (iWidth - iHeight) / 2;
					iHeight = iWidth;
				} else {
					dx = (iHeight - iWidth) / 2;
					iWidth = iHeight;
				}

   				mThumbnailBitmap = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
				Canvas tempCanvas = new Canvas();
				tempCanvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
				tempCanvas.setBitmap(mThumbnailBitmap);
				// The target is square here, so iWidth equals iHeight and iWidth-dy is the image's
				// bottom edge.
				tempCanvas.drawBitmap(Thumbnail, new Rect(0,0,Thumbnail.getWidth(),Thumbnail.getHeight()), new Rect(dx,dy,iWidth-dx,iWidth-dy), PAINT_FILTERED);
				// The input has been copied into the new bitmap, so it is recycled unless it is
				// the shared default icon.
				if(Thumbnail != ApplicationItem.DEFAULTICON)
					Thumbnail.recycle();
			} else {
				// Square and small enough, so it is kept without a copy and the caller's bitmap
				// becomes the held one.
				mThumbnailBitmap = Thumbnail;
			}
		} else {
			float Scale;
			if(Thumbnail.getWidth() > Thumbnail.getHeight()) {
				// Scaling by the longer side brings it down to THUMBNAIL_SIZE; an image twice as
				// wide as tall ends about THUMBNAIL_SIZE wide and half that tall before being
				// padded to a square.
				Scale = (float)IconHandler.THUMBNAIL_SIZE / (float)Thumbnail.getWidth();
			} else {
				Scale = (float)IconHandler.THUMBNAIL_SIZE / (float)Thumbnail.getHeight();
			}

			int iWidth = (int)((float)Thumbnail.getWidth()*Scale);
			int iHeight = (int)((float)Thumbnail.getHeight()*Scale);
			int dx = 0;
			int dy = 0;
			if(iWidth > iHeight) {
				dy = (iWidth-iHeight) / 2;
				iHeight = iWidth;
			} else {
				dx = (iHeight-iWidth) / 2;
				iWidth = iHeight;
			}

   			mThumbnailBitmap = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
			Canvas tempCanvas = new Canvas();
			tempCanvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
			tempCanvas.setBitmap(mThumbnailBitmap);
			tempCanvas.drawBitmap(Thumbnail, new Rect(0,0,Thumbnail.getWidth(),Thumbnail.getHeight()), new Rect(dx,dy,iWidth-dx,iHeight-dy), PAINT_FILTERED);
			if(Thumbnail != ApplicationItem.DEFAULTICON)
				Thumbnail.recycle();
		}

		// Sizes read back from the held bitmap drive draw's choice between 1:1 and stretched
		// drawing.
		mThumbnailWidth = mThumbnailBitmap.getWidth();
		mThumbnailHeight = mThumbnailBitmap.getHeight();
		mThumbnailRect.set(0, 0, mThumbnailWidth, mThumbnailHeight);
	}

    @Override
    public int getIntrinsicHeight() {
		// A fixed size whatever bitmap is held, so layouts always reserve a THUMBNAIL_SIZE square.
		return IconHandler.THUMBNAIL_SIZE;
    }

    @Override
    public int getIntrinsicWidth() {
        return IconHandler.THUMBNAIL_SIZE;
    }

    @Override
    public int getMinimumHeight() {
		return IconHandler.THUMBNAIL_SIZE;
    }

    @Override
    public int getMinimumWidth() {
        return IconHandler.THUMBNAIL_SIZE;
    }

	public Bitmap getBitmap() {
		return mThumbnailBitmap;
	}

}
