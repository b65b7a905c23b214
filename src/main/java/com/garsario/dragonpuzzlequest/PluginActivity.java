package com.garsario.dragonpuzzlequest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garsario.dragonpuzzlequest.googleplus.GooglePlusActivity;
import com.unity3d.player.UnityPlayer;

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

	private static final int RC_GOOGLE_PLUS = 9001;

	// The Play Games screen; back sends its PROFILE to Unity
	public void showGooglePlus() {
		startActivityForResult(new Intent(this, GooglePlusActivity.class), RC_GOOGLE_PLUS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RC_GOOGLE_PLUS && resultCode == GooglePlusActivity.RESULT_GOOGLE_PLUS_OK)
			UnityPlayer.UnitySendMessage("Main Camera", "GooglePlusProfileCallback", data.getStringExtra("PROFILE"));
	}
}
