/*
 * Stand-in for Google Play Games sign-in: connecting signs in the first Google account on the
 * device as the player; the player's achievements and scores are kept in memory.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.google.android.gms.games.Player;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GoogleApiClient {
	private final Context context;
	private Player player;
	public final Set<String> achievements = new HashSet<String>();
	public final Map<String, Long> scores = new HashMap<String, Long>();

	public GoogleApiClient(Context context) {
		this.context = context;
	}

	/** Signs in; false when the device has no Google account. */
	public boolean connect() {
		Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
		player = accounts.length == 0 ? null : new Player(accounts[0].name);
		return player != null;
	}

	public void disconnect() {
		player = null;
	}

	public boolean isConnected() {
		return player != null;
	}

	public Player getPlayer() {
		return player;
	}
}
