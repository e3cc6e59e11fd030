/*
 * Turns an in-memory bitmap into text for sending, leaving the bitmap unchanged.
 */
package com.fz.alarmer.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class BitmapEncoder {
	/** The bitmap as a JPEG in base64, one line. */
	public static String encodeToBase64(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		// NO_WRAP leaves out the line breaks Base64 otherwise adds.
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
