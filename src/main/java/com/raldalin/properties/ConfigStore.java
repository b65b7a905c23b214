package com.raldalin.properties;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the key prefix that PropertyLoader hashes asset path segments with; the app's package
 * name until one is stored.
 */
public class ConfigStore {
	private static ConfigStore instance = null;
	private final SharedPreferences preferences;
	private final String packageName;

	private ConfigStore(Context context) {
		preferences = context.getSharedPreferences("config_store", Context.MODE_PRIVATE);
		packageName = context.getPackageName();
	}

	public static synchronized ConfigStore getInstance(Context context) {
		if (instance == null) {
			instance = new ConfigStore(context.getApplicationContext());
		}
		return instance;
	}

	public String getKeyPrefix() {
		return preferences.getString("key_prefix", packageName);
	}
}
