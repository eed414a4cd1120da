// Stand-in for Google Play games services' Players API: a local, in-memory replacement so the game's code runs here.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;

public class Players {
	// The local player a connect() signs in; a run may set another.
	public static Player currentPlayer = new Player("local_player", "Local Player", null);

	public interface LoadPlayersResult extends Result {
		PlayerBuffer getPlayers();
	}

	public String getCurrentPlayerId(GoogleApiClient client) {
		return currentPlayer.getPlayerId();
	}

	public Player getCurrentPlayer(GoogleApiClient client) {
		return currentPlayer;
	}
}
