// Stand-in for Google Play games services' SnapshotContents (a cloud save's bytes): a local, in-memory replacement so the game's code runs here.
package com.google.android.gms.games.snapshot;

public class SnapshotContents {
	private byte[] data;

	SnapshotContents(byte[] data) {
		this.data = data;
	}

	public boolean writeBytes(byte[] content) {
		data = content.clone();
		// Always true; the library can fail.
		return true;
	}

	public byte[] readFully() {
		return data.clone();
	}
}
