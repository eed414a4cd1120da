// Stand-in for Google Play games services' SnapshotMetadataChange: a local, in-memory replacement so the game's code runs here.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange {
	public static final class Builder {
		/**
		 * Description ignored, unlike the library's builder.
		 */
		public Builder setDescription(String description) {
			return this;
		}

		public SnapshotMetadataChange build() {
			return new SnapshotMetadataChange();
		}
	}
}
