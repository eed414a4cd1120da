// Stand-in for Google Play games services' Snapshots API (cloud saves): a local, in-memory replacement so the game's code runs here.
// Saves are kept by name in memory. There is no second device here: a test sets conflicting to a save that
// another device wrote, and the next open reports it as a conflict.
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.HashMap;
import java.util.Map;

public class Snapshots {
	// name -> the last committed save
	public static final Map<String, Snapshot> saved = new HashMap<String, Snapshot>();
	public static Snapshot conflicting;

	public interface OpenSnapshotResult extends Result {
		Snapshot getSnapshot();

		Snapshot getConflictingSnapshot();

		String getConflictId();
	}

	// Opens a copy of the saved snapshot, or a new empty one.
	public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String name, boolean createIfNotFound) {
		Snapshot stored = saved.get(name);
		// createIfNotFound is ignored, so a missing name always gives an empty snapshot, where the
		// library reports the save as not found when it is false.
		final Snapshot snapshot = stored == null ? new Snapshot(name, new byte[0], 0)
				: new Snapshot(name, stored.getSnapshotContents().readFully(), stored.getMetadata().getLastModifiedTimestamp());
		final Snapshot other = conflicting;
		conflicting = null;
		return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult() {
			@Override
			public Status getStatus() {
				return new Status(other == null ? GamesStatusCodes.STATUS_OK : GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT);
			}

			@Override
			public Snapshot getSnapshot() {
				return snapshot;
			}

			@Override
			public Snapshot getConflictingSnapshot() {
				return other;
			}

			@Override
			public String getConflictId() {
				return other == null ? null : name;
			}
		});
	}

	public PendingResult<Status> commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange change) {
		// The change is dropped here, where the library applies it to the save's metadata.
		saved.put(snapshot.name, new Snapshot(snapshot.name, snapshot.getSnapshotContents().readFully(), System.currentTimeMillis()));
		return new PendingResult<Status>(new Status(GamesStatusCodes.STATUS_OK));
	}

	// Keeps the chosen snapshot as the save and opens it again.
	public PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot) {
		saved.put(snapshot.name, new Snapshot(snapshot.name, snapshot.getSnapshotContents().readFully(), snapshot.getMetadata().getLastModifiedTimestamp()));
		return open(client, snapshot.name, true);
	}
}
