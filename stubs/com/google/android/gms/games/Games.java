/*
 * Stand-in for Play Games (Play services cannot be had here). As the real one does, every call on
 * a client that is not signed in throws SecurityException. What is unlocked, revealed, stepped and
 * scored is kept in memory; the achievements and leaderboard screens are intents with actions of
 * their own.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Games {
	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
	public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
	public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

	/** The local player that the stand-in signs in. */
	private static final String ACCOUNT_NAME = "player@localhost";
	private static final Player PLAYER = new Player("Player");

	private static void checkSignedIn(GoogleApiClient client) {
		if (!client.isConnected()) {
			throw new SecurityException("Not signed in to Play Games");
		}
	}

	public static String getCurrentAccountName(GoogleApiClient client) {
		checkSignedIn(client);
		return ACCOUNT_NAME;
	}

	public static class Player {
		private final String mDisplayName;

		Player(String displayName) {
			mDisplayName = displayName;
		}

		public String getDisplayName() {
			return mDisplayName;
		}
	}

	public static class Players {
		public static Player getCurrentPlayer(GoogleApiClient client) {
			checkSignedIn(client);
			return PLAYER;
		}
	}

	public static class Achievements {
		public static final Set<String> unlocked = new HashSet<String>();
		public static final Set<String> revealed = new HashSet<String>();
		public static final Map<String, Integer> steps = new HashMap<String, Integer>();

		public static Intent getAchievementsIntent(GoogleApiClient client) {
			checkSignedIn(client);
			return new Intent(ACTION_SHOW_ACHIEVEMENTS);
		}

		public static void unlock(GoogleApiClient client, String id) {
			checkSignedIn(client);
			unlocked.add(id);
		}

		public static void reveal(GoogleApiClient client, String id) {
			checkSignedIn(client);
			revealed.add(id);
		}

		public static void setSteps(GoogleApiClient client, String id, int numSteps) {
			checkSignedIn(client);
			steps.put(id, numSteps);
		}
	}

	public static class Leaderboards {
		public static final Map<String, Long> scores = new HashMap<String, Long>();

		public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			checkSignedIn(client);
			return new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
		}

		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			checkSignedIn(client);
			scores.put(leaderboardId, score);
		}
	}
}
