// Stand-in for Google Play games services' SnapshotMetadata: a local, in-memory replacement so the game's code runs here.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata {
	private final long lastModifiedTimestamp;

	SnapshotMetadata(long lastModifiedTimestamp) {
		this.lastModifiedTimestamp = lastModifiedTimestamp;
	}

	public long getLastModifiedTimestamp() {
		return lastModifiedTimestamp;
	}
}
