// Stand-in for Google Play games services' Leaderboards API: a local, in-memory replacement so the game's code runs here.
// Each leaderboard keeps each player's best score with its tag; loads answer from those, ranked by score.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.Players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Leaderboards {
	// leaderboard id -> player id -> that player's best score (rank 0 until loaded)
	public static final Map<String, Map<String, LeaderboardScore>> scores = new HashMap<String, Map<String, LeaderboardScore>>();

	public interface LoadScoresResult extends Result {
		LeaderboardScoreBuffer getScores();
	}

	public interface LoadPlayerScoreResult extends Result {
		LeaderboardScore getScore();
	}

	public void submitScore(GoogleApiClient client, String leaderboardId, long score, String scoreTag) {
		Player player = Players.currentPlayer;
		Map<String, LeaderboardScore> board = scores.get(leaderboardId);
		if (board == null) {
			board = new HashMap<String, LeaderboardScore>();
			scores.put(leaderboardId, board);
		}
		LeaderboardScore best = board.get(player.getPlayerId());
		// A higher score always wins here, while a real leaderboard can also be set to rank the
		// lowest score first.
		if (best == null || score > best.getRawScore())
			board.put(player.getPlayerId(), new LeaderboardScore(0, player, score, scoreTag));
	}

	// Only the all-time public variant is kept here, so span and collection change nothing.
	public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection, int maxResults) {
		// maxResults is not capped here, while the real service accepts only 1 to 25.
		return page(leaderboardId, maxResults);
	}

	// Answers a buffer that replaces the given one: its scores and up to maxResults more (the next page).
	public PendingResult<LoadScoresResult> loadMoreScores(GoogleApiClient client, LeaderboardScoreBuffer buffer, int maxResults, int pageDirection) {
		// pageDirection is ignored here, so a request for the previous page also grows the list
		// downward, as a next-page request would.
		return page(buffer.leaderboardId, buffer.getCount() + maxResults);
	}

	public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection) {
		LeaderboardScore mine = null;
		for (LeaderboardScore score : ranked(leaderboardId))
			if (score.getScoreHolder().getPlayerId().equals(Players.currentPlayer.getPlayerId()))
				mine = score;
		final LeaderboardScore answer = mine;
		return new PendingResult<LoadPlayerScoreResult>(new LoadPlayerScoreResult() {
			@Override
			public Status getStatus() {
				return new Status(GamesStatusCodes.STATUS_OK);
			}

			@Override
			public LeaderboardScore getScore() {
				return answer;
			}
		});
	}

	private static PendingResult<LoadScoresResult> page(String leaderboardId, int count) {
		List<LeaderboardScore> all = ranked(leaderboardId);
		final LeaderboardScoreBuffer buffer = new LeaderboardScoreBuffer(leaderboardId,
				new ArrayList<LeaderboardScore>(all.subList(0, Math.min(count, all.size()))));
		return new PendingResult<LoadScoresResult>(new LoadScoresResult() {
			@Override
			public Status getStatus() {
				return new Status(GamesStatusCodes.STATUS_OK);
			}

			@Override
			public LeaderboardScoreBuffer getScores() {
				return buffer;
			}
		});
	}

	// Best first; rank 1 is the highest score.
	private static List<LeaderboardScore> ranked(String leaderboardId) {
		List<LeaderboardScore> best = new ArrayList<LeaderboardScore>();
		if (scores.containsKey(leaderboardId))
			best.addAll(scores.get(leaderboardId).values());
		Collections.sort(best, new Comparator<LeaderboardScore>() {
			@Override
			public int compare(LeaderboardScore a, LeaderboardScore b) {
				return Long.compare(b.getRawScore(), a.getRawScore());
			}
		});
		List<LeaderboardScore> result = new ArrayList<LeaderboardScore>();
		for (int i = 0; i < best.size(); i++) {
			LeaderboardScore score = best.get(i);
			result.add(new LeaderboardScore(i + 1, score.getScoreHolder(), score.getRawScore(), score.getScoreTag()));
		}
		return result;
	}
}
