/*
 * Two static helpers with no shared state: one resamples a bitmap in memory, the other compresses
 * one to disk.
 */
package com.ixtebex.alat.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scales a picture before upload, and writes one to the file it is uploaded from.
 */
public class ZoomBitmap {

	/**
	 * Returns a copy of the bitmap scaled to newWidth x newHeight pixels.
	 */
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		Matrix matrix = new Matrix();
		// Each axis scales independently: 800x600 to 400x400 gives factors 0.5 and about 0.667, so
		// the aspect ratio is not preserved.
		matrix.postScale((float) newWidth / width, (float) newHeight / height);
		// true turns on filtering, which smooths the result when shrinking.
		return Bitmap.createBitmap(bgimage, 0, 0, (int) width, (int) height, matrix, true);
	}

	/**
	 * Writes the bitmap to the file as a JPEG of the quality; false when the file can't be written.
	 */
	public static boolean saveJpeg(Bitmap bitmap, File file, int quality) {
		try {
			FileOutputStream stream = new FileOutputStream(file);
			// quality runs from 0 to 100, as Bitmap.compress defines it.
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
			stream.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
