package com.prinevia.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Logs which context a helper was handed.
 */
public class LogUtils {

	private static final String TAG = "PrineVia";

	public static void log(Context context, String msg) {
		Log.v(TAG, msg + ": " + context);
	}
}
