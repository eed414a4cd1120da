// Stand-in for Google Play games services' Player: a local, in-memory replacement so the game's code runs here.
package com.google.android.gms.games;

import android.net.Uri;

public class Player {
	private final String playerId;
	private final String displayName;
	private final Uri iconImageUri;

	public Player(String playerId, String displayName, Uri iconImageUri) {
		this.playerId = playerId;
		this.displayName = displayName;
		this.iconImageUri = iconImageUri;
	}

	public String getPlayerId() {
		return playerId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public Uri getIconImageUri() {
		return iconImageUri;
	}
}
