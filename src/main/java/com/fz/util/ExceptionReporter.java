/*
 * Hands an exception to the crash handler singleton, and prints any exception raised while doing
 * so instead of passing it on.
 */
package com.fz.util;

import com.fz.ExceptionCollector.CrashHandler;

public class ExceptionReporter {
	public static void report(Exception ex) {
		try {
			CrashHandler.getInstance().collectException(ex);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
