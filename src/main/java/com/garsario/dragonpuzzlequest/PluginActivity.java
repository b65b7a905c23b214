package com.garsario.dragonpuzzlequest;

import android.app.Activity;
import android.os.Bundle;

/**
 * The activity the Unity engine runs the game in. The game calls its public methods and
 * gets answers through UnityPlayer.UnitySendMessage.
 */
public class PluginActivity extends Activity {

	public interface Callback {
		void doPurchase();
	}

	public static String mCountryCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCountryCode = getResources().getConfiguration().locale.getCountry();
	}
}
