// Stand-in for Google Play games services' multiplayer constants: a local, in-memory replacement so the game's code runs here.
package com.google.android.gms.games.multiplayer;

public final class Multiplayer {
	public static final String EXTRA_INVITATION = "invitation";

	private Multiplayer() {
	}
}
