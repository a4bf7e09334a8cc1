package com.valberen.gde.gui.graphics;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class DrawableFunctions {

	/**
	 * Encodes the drawable's bitmap as PNG, so BitmapFactory.decodeByteArray can read it back.
	 */
	public static byte[] DrawableToByteArray(ThumbnailDrawable Drawable) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless and ignores the quality argument, so the 100 has no effect.
		Drawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
