/*
 * Stand-in for the Unity engine, the host that runs the game. It only logs each message the
 * app sends to the game's scripts, so that a run can read what the game would receive.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	public static final String TAG = "UnityPlayer";

	public static void UnitySendMessage(String object, String method, String text) {
		Log.i(TAG, object + "." + method + ": " + text);
	}
}
