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
        this.busy = true;
    }

    ResultCallback<Snapshots.OpenSnapshotResult> loadCallback =
            new ResultCallback<Snapshots.OpenSnapshotResult>() {
                @Override
                public void onResult(Snapshots.OpenSnapshotResult result) {
                    if(result!=null) {
                        try {
                            loaded =true;
                            GameActivity.saveGame.snapshot = resolveSnapshot(result, 0);
                            SnapshotSaver.this.activity.loadSnapshot();
                            busy =false;
                        } catch (Exception ex) { };
                    }
                }
            };


    ResultCallback<Snapshots.OpenSnapshotResult> saveCallback =
            new ResultCallback<Snapshots.OpenSnapshotResult>() {
                @Override
                public void onResult(Snapshots.OpenSnapshotResult result) {
                    if(result!=null) {
                        try {
                            Snapshot snapshot = resolveSnapshot(result, 0);
                            if (snapshot != null) {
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

                }
            };

    // Returns the opened snapshot; on a conflict the newer one is kept and opening is retried once.
    Snapshot resolveSnapshot(Snapshots.OpenSnapshotResult result, int tryIndex)
    {
        tryIndex++;
        Snapshot snapshot = null;

        int status = result.getStatus().getStatusCode();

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
                if (mySnapshot.getMetadata().getLastModifiedTimestamp() >= conflictSnapshot.getMetadata().getLastModifiedTimestamp())
                    resolvedSnapshot = mySnapshot;
                else
                    resolvedSnapshot = conflictSnapshot;
                Snapshots.OpenSnapshotResult conflictResolution = Games.Snapshots.resolveConflict(GameActivity.googleApiClient, result.getConflictId(), resolvedSnapshot).await();
                if (tryIndex < 2) return resolveSnapshot(conflictResolution, tryIndex); // try again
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
            this.saving = true;
        }
        catch (Exception ex)
        {
            this.saving = false;
        };
    }

}
