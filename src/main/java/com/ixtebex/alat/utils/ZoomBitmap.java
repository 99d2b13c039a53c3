package com.ixtebex.alat.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Scales a picture before upload.
 */
public class ZoomBitmap {

	/**
	 * Returns a copy of the bitmap scaled to newWidth x newHeight pixels.
	 */
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale((float) newWidth / width, (float) newHeight / height);
		return Bitmap.createBitmap(bgimage, 0, 0, (int) width, (int) height, matrix, true);
	}
}
