/*
 * Loads and saves the game through one Google Play Games snapshot named "savegame", opened with
 * creation allowed. load and save only start the open; the results arrive in loadCallback or
 * saveCallback, which both pass them through resolveSnapshot. A conflict is settled by keeping the
 * snapshot with the newer modification time, and the resolved open is delivered to the same
 * callback again. busy starts true and is cleared when a load or a save callback finishes; loaded
 * marks a successful load, and saving runs from save until its callback.
 */
package com.jaltebex.save;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.jaltebex.solitaire.GameActivity;

public class SnapshotSaver {

    GameActivity activity;
    public boolean loaded = false;
    public boolean saving = false;
    public boolean busy;


    public SnapshotSaver(GameActivity activity)
    {
        this.activity = activity;
        // Starting busy means callers see the saver as busy until the first load callback
        // finishes.
        this.busy = true;
    }

    ResultCallback<Snapshots.OpenSnapshotResult> loadCallback =
            new ResultCallback<Snapshots.OpenSnapshotResult>() {
                @Override
                public void onResult(Snapshots.OpenSnapshotResult result) {
                    if(result!=null) {
                        try {
                            // loaded is set before resolving, so it is already true on the
                            // conflict pass that returns early, and the snapshot stored just below
                            // is null until the resolved result comes back through this callback;
                            // a null result changes no flag, and busy stays true.
                            loaded =true;
                            GameActivity.saveGame.snapshot = resolveSnapshot(result, 0, this);
                            // a conflict's resolved open comes to this callback again
                            if (result.getStatus().getStatusCode() == 4004) return;
                            SnapshotSaver.this.activity.loadSnapshot();
                            busy =false;
                        } catch (Exception ex) { loaded =false; busy =false; };
                    }
                }
            };


    ResultCallback<Snapshots.OpenSnapshotResult> saveCallback =
            new ResultCallback<Snapshots.OpenSnapshotResult>() {
                @Override
                public void onResult(Snapshots.OpenSnapshotResult result) {
                    if(result!=null) {
                        try {
                            // A null snapshot means a conflict is being resolved, so nothing is
                            // written on this pass. The resolved open comes back through this
                            // callback and writes then, although busy and saving are cleared below
                            // on both passes.
                            Snapshot snapshot = resolveSnapshot(result, 0, this);
                            if (snapshot != null) {
                                // serialized is filled by SaveData.toString; if that has not run
                                // yet, the exception is swallowed and nothing is written.
                                byte[] data = GameActivity.saveGame.serialized.getBytes();
                                snapshot.getSnapshotContents().writeBytes(data);

                                SnapshotMetadataChange change = new SnapshotMetadataChange.Builder()
                                        .setDescription("myplayer")
                                        .build();
                                Games.Snapshots.commitAndClose(GameActivity.googleApiClient, snapshot, change);
                            }
                        } catch (Exception ex) { };
                    }
                    busy =false;
                    saving =false;

                }
            };

    // Returns the opened snapshot. On a conflict the newer one is kept and null is returned: await
    // may not run on the main thread, where results arrive, so the resolved open goes to the
    // callback, and a conflict in it is resolved once more.
    Snapshot resolveSnapshot(Snapshots.OpenSnapshotResult result, int tryIndex, final ResultCallback<Snapshots.OpenSnapshotResult> callback)
    {
        // The counter limits retries. The first call gives tries 1, which allows one retry; that
        // retry gives tries 2, so a third conflict in a row is dropped and the callback never
        // receives a result.
        tryIndex++;
        Snapshot snapshot = null;

        int status = result.getStatus().getStatusCode();

        // Statuses 0 and 4002 both return the snapshot as opened; any status other than these and
        // 4004 returns null.
        if (status == 0) {
            snapshot = result.getSnapshot();
        }
        else if (status == 4002) {
            snapshot = result.getSnapshot();
        }
        else if (status == 4004) {
            try {
                Snapshot mySnapshot = result.getSnapshot();
                Snapshot conflictSnapshot = result.getConflictingSnapshot();
                Snapshot resolvedSnapshot;
                // On equal timestamps the snapshot from this open is kept.
                if (mySnapshot.getMetadata().getLastModifiedTimestamp() >= conflictSnapshot.getMetadata().getLastModifiedTimestamp())
                    resolvedSnapshot = mySnapshot;
                else
                    resolvedSnapshot = conflictSnapshot;
                final int tries = tryIndex;
                Games.Snapshots.resolveConflict(GameActivity.googleApiClient, result.getConflictId(), resolvedSnapshot).setResultCallback(new ResultCallback<Snapshots.OpenSnapshotResult>() {
                    @Override
                    public void onResult(Snapshots.OpenSnapshotResult conflictResolution) {
                        if (conflictResolution.getStatus().getStatusCode() != 4004) callback.onResult(conflictResolution);
                        else if (tries < 2) resolveSnapshot(conflictResolution, tries, callback); // try again
                    }
                });
            }
            catch (Exception ex)
            {
            };
        }
        return snapshot;
    }

    public void load()
    {
        try
        {
            Games.Snapshots.open(GameActivity.googleApiClient, "savegame", true).setResultCallback(loadCallback);
        }
        catch (Exception ex) {
            this.loaded = false;
        }
    }

    public void save()
    {
        try
        {
            Games.Snapshots.open(GameActivity.googleApiClient, "savegame", true).setResultCallback(saveCallback);
            // saving is set only when open returned without throwing.
            this.saving = true;
        }
        catch (Exception ex)
        {
            this.saving = false;
        };
    }

}
