// Stand-in for Google Play games services' LeaderboardScoreBuffer: a local, in-memory replacement so the game's code runs here.
package com.google.android.gms.games.leaderboard;

import java.util.List;

/**
 * There is no release() here, unlike the real buffer.
 */
public class LeaderboardScoreBuffer {
	final String leaderboardId;
	private final List<LeaderboardScore> scores;

	public LeaderboardScoreBuffer(String leaderboardId, List<LeaderboardScore> scores) {
		this.leaderboardId = leaderboardId;
		this.scores = scores;
	}

	public int getCount() {
		return scores.size();
	}

	public LeaderboardScore get(int position) {
		return scores.get(position);
	}
}
