package com.garsario.dragonpuzzlequest;

import android.app.Activity;
import android.content.Intent;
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

	// The game's licence key from the Google Play console (base64 RSA public key). The project keeps
	// none, so no purchase passes IabHelper's signature check.
	static final String BASE64_PUBLIC_KEY = "";

	private PluginInterface mPluginInterface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCountryCode = getResources().getConfiguration().locale.getCountry();
		mPluginInterface = new PluginInterface(this, BASE64_PUBLIC_KEY);
	}

	// The game buys gems by sku (PluginInterface.ITEMS, or the one-time starter offer): the purchase
	// starts once billing is set up and the owned items are read.
	public void buyDragonGems(final String sku) {
		mPluginInterface.destroy();
		mPluginInterface = new PluginInterface(this, BASE64_PUBLIC_KEY, new Callback() {
			public void doPurchase() {
				mPluginInterface.onBuyDragonGemsOffer(sku);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!mPluginInterface.handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		mPluginInterface.destroy();
		super.onDestroy();
	}
}
