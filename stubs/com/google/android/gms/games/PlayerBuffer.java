// Stand-in for Google Play games services' PlayerBuffer: a local, in-memory replacement so the game's code runs here.
package com.google.android.gms.games;

import java.util.List;

public class PlayerBuffer {
	private final List<Player> players;

	public PlayerBuffer(List<Player> players) {
		this.players = players;
	}

	public int getCount() {
		return players.size();
	}

	public Player get(int position) {
		return players.get(position);
	}

	// Nothing to free: the players are plain objects.
	public void release() {
	}
}
