/*
 * Thin stateless wrapper over android.util.Base64 with a single static encoding method.
 */
package com.ixtebex.alat.utils;

import android.util.Base64;

/**
 * Base64 for picture uploads: the callers send a JPEG as Base64 text.
 */
public class Base64Coder {

	/**
	 * Standard Base64 of the bytes, broken into lines of 76 characters, each ending in "\n".
	 */
	public static String encodeLines(byte[] in) {
		return Base64.encodeToString(in, Base64.DEFAULT);
	}
}
