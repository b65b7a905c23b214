/*
 * Stand-in for the Google Play Games calls the app makes: achievements and best scores are kept
 * in the signed-in client; the "show" intents carry them to the Play Games screens.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;

public final class Games {

	public static final class Achievements {
		public static void unlock(GoogleApiClient client, String id) {
			client.achievements.add(id);
		}

		public static Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS")
					.putStringArrayListExtra("achievements", new ArrayList<String>(client.achievements));
		}
	}

	public static final class Leaderboards {
		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			Long best = client.scores.get(leaderboardId);
			if (best == null || score > best)
				client.scores.put(leaderboardId, score);
		}

		public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS")
					.putExtra("scores", new HashMap<String, Long>(client.scores));
		}
	}

	public static final class Players {
		public static Player getCurrentPlayer(GoogleApiClient client) {
			return client.getPlayer();
		}
	}
}
