// Stand-in for Google Play games services' Snapshot (one cloud save): a local, in-memory replacement so the game's code runs here.
package com.google.android.gms.games.snapshot;

public class Snapshot {
	final String name;
	private final SnapshotContents contents;
	private final SnapshotMetadata metadata;

	public Snapshot(String name, byte[] data, long lastModifiedTimestamp) {
		this.name = name;
		contents = new SnapshotContents(data);
		metadata = new SnapshotMetadata(lastModifiedTimestamp);
	}

	public SnapshotContents getSnapshotContents() {
		return contents;
	}

	public SnapshotMetadata getMetadata() {
		return metadata;
	}
}
