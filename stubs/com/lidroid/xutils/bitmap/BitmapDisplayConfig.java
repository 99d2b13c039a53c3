package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;

import com.lidroid.xutils.bitmap.core.BitmapSize;

/**
 * Stand-in for xUtils 2 BitmapDisplayConfig: how BitmapUtils decodes an image, its pixel format
 * and the size it is scaled down to fit (by powers of two).
 */
public class BitmapDisplayConfig {

	/**
	 * This stays null until it is set, so images decode in BitmapFactory's default ARGB_8888,
	 * while xUtils 2 starts it at RGB_565.
	 */
	private Bitmap.Config bitmapConfig;
	private BitmapSize bitmapMaxSize;

	public void setBitmapConfig(Bitmap.Config bitmapConfig) {
		this.bitmapConfig = bitmapConfig;
	}

	public Bitmap.Config getBitmapConfig() {
		return bitmapConfig;
	}

	public void setBitmapMaxSize(BitmapSize bitmapMaxSize) {
		this.bitmapMaxSize = bitmapMaxSize;
	}

	public BitmapSize getBitmapMaxSize() {
		return bitmapMaxSize;
	}
}
