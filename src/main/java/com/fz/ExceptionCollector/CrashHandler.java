/*
 * Eagerly created singleton that writes each handed-over exception, with its stack trace, to
 * logcat at error level; nothing is kept or sent anywhere.
 */
package com.fz.ExceptionCollector;

import android.util.Log;

/**
 * Collects exceptions that the app caught but wants on record.
 */
public class CrashHandler {
	private static final CrashHandler INSTANCE = new CrashHandler();

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void collectException(Exception ex) {
		Log.e("CrashHandler", "collected", ex);
	}
}
