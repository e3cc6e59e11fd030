/*
 * Shows brief on-screen messages, either short or for the duration the caller passes.
 */
package com.fz.alarmer.util;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/** duration is Toast's: LENGTH_SHORT or LENGTH_LONG. */
	public static void showToastWithDuration(Context context, String message, int duration) {
		Toast.makeText(context, message, duration).show();
	}
}
