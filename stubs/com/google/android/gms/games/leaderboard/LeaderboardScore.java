// Stand-in for Google Play games services' LeaderboardScore: a local, in-memory replacement so the game's code runs here.
package com.google.android.gms.games.leaderboard;

import android.net.Uri;

import com.google.android.gms.games.Player;

/**
 * A plain class of fixed values here; in the library, LeaderboardScore is an interface.
 */
public class LeaderboardScore {
	private final long rank;
	private final Player scoreHolder;
	private final long rawScore;
	private final String scoreTag;

	public LeaderboardScore(long rank, Player scoreHolder, long rawScore, String scoreTag) {
		this.rank = rank;
		this.scoreHolder = scoreHolder;
		this.rawScore = rawScore;
		this.scoreTag = scoreTag;
	}

	public long getRank() {
		return rank;
	}

	public Player getScoreHolder() {
		return scoreHolder;
	}

	public String getScoreHolderDisplayName() {
		return scoreHolder.getDisplayName();
	}

	public Uri getScoreHolderIconImageUri() {
		return scoreHolder.getIconImageUri();
	}

	public String getScoreTag() {
		return scoreTag;
	}

	public long getRawScore() {
		return rawScore;
	}
}
