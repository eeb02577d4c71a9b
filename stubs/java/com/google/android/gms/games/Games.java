package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play Games services (not served here): hands back its screens as intents and
 * records the scores and unlocks it receives over a connected client.
 */
public final class Games {
	public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();
	public static final AchievementsApi Achievements = new AchievementsApi();

	public record Score(String leaderboardId, long score) {}

	public static final class LeaderboardsApi {
		public final List<Score> submitted = new ArrayList<>();

		public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			check(client);
			return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
		}

		/**
		 * Play Games services sends the score to the leaderboard; this stub only records it in
		 * submitted.
		 */
		public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			check(client);
			submitted.add(new Score(leaderboardId, score));
		}
	}

	public static final class AchievementsApi {
		public final List<String> unlocked = new ArrayList<>();

		public Intent getAchievementsIntent(GoogleApiClient client) {
			check(client);
			return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
		}

		/**
		 * Play Games services unlocks the achievement for the player; this stub only records the
		 * id in unlocked.
		 */
		public void unlock(GoogleApiClient client, String id) {
			check(client);
			unlocked.add(id);
		}
	}

	private static void check(GoogleApiClient client) {
		if (!client.isConnected())
			throw new IllegalStateException("GoogleApiClient is not connected");
	}
}
