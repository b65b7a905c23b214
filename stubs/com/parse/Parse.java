/*
 * Stand-in for the Parse SDK, whose push service can't be reached here: it only logs the start.
 */
package com.parse;

import android.content.Context;
import android.util.Log;

public class Parse {
	public static void initialize(Context context, String applicationId, String clientKey) {
		Log.i("Parse", "initialized " + applicationId);
	}
}
