/*
 * Static wrappers over android.util.Log at verbose, debug and error levels, plus a helper that
 * returns a throwable's stack trace as text.
 */
package com.prinevia.paysdk.utils;

import android.util.Log;

/**
 * The SDK's log calls.
 */
public class DebugUtils {

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static String printStackTrace(Throwable e) {
		return Log.getStackTraceString(e);
	}
}
