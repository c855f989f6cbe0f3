/*
 * Every logging method has an empty body, so calls do nothing, though callers still build their
 * message arguments.
 */
package com.jalraro.android.freedomsecurity.util;

// All logging is disabled
public class LogUtils {

	public static void debug(String TAG, String str) {
	}

	public static void verbose(String TAG, String str) {
	}

	public static void info(String TAG, String str) {
	}

	public static void warning(String TAG, String str) {
	}

	public static void error(String TAG, String str) {
	}

	public static void error(String TAG, String str, Throwable ex) {
	}
}
