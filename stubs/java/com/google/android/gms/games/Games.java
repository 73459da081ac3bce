// Stand-in for Google Play Games' com.google.android.gms.games.Games (not obtainable here): only the
// leaderboard calls the project makes. Submitted scores are kept in memory on this device.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class Games {

	private Games() {
	}

	/**
	 * Leaderboards of the signed-in player. Each board keeps the player's best submitted score.
	 */
	public static final class Leaderboards {

		/** Action of the intent that shows a leaderboard. */
		public static final String ACTION_VIEW_LEADERBOARD = "com.google.android.gms.games.VIEW_LEADERBOARD_SCORES";
		/** Intent extra: the leaderboard id (String). */
		public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";
		/** Intent extra: the player's best score on the board (long); absent when none was submitted. */
		public static final String EXTRA_SCORE = "com.google.android.gms.games.SCORE";

		private static final Map<String, Long> scores = new HashMap<String, Long>();

		private Leaderboards() {
		}

		/**
		 * @throws IllegalStateException when the client is not connected (signed in)
		 */
		public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			checkConnected(client);
			Intent intent = new Intent(ACTION_VIEW_LEADERBOARD);
			intent.putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
			Long score = getScore(leaderboardId);
			if (score != null) {
				intent.putExtra(EXTRA_SCORE, score.longValue());
			}
			return intent;
		}

		/**
		 * @throws IllegalStateException when the client is not connected (signed in)
		 */
		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			checkConnected(client);
			synchronized (scores) {
				Long best = scores.get(leaderboardId);
				if (best == null || best.longValue() < score) {
					scores.put(leaderboardId, score);
				}
			}
			Log.i("Games", "submitScore " + leaderboardId + " " + score + " (stand-in)");
		}

		/** The player's best score on the board, or null. */
		public static Long getScore(String leaderboardId) {
			synchronized (scores) {
				return scores.get(leaderboardId);
			}
		}

		private static void checkConnected(GoogleApiClient client) {
			if (client == null || !client.isConnected()) {
				throw new IllegalStateException("GoogleApiClient is not connected yet.");
			}
		}
	}
}
