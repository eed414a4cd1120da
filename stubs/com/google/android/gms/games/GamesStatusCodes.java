// Stand-in for Google Play games services' status codes: a local, in-memory replacement so the game's code runs here.
package com.google.android.gms.games;

public final class GamesStatusCodes {
	public static final int STATUS_OK = 0;
	public static final int STATUS_SNAPSHOT_CONFLICT = 4004;

	private GamesStatusCodes() {
	}
}
