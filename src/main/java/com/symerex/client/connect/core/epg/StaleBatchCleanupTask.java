/*
 * When cleanup is enabled, finds EPG batches stored in Room that started before a cutoff, and
 * deletes them along with their programs. The cutoff is now minus maxAgeSec minus hoursInBatch
 * hours. The batch ids are handed in chunks to a SwitchingRunnable on an IO thread, while
 * deleteStaleBatchesAndPrograms runs directly on the calling thread.
 */
package com.symerex.client.connect.core.epg;

import com.symerex.client.connect.core.room.EPGRoomDatabase;
import com.symerex.client.util.StringUtils;
import com.symerex.client.util.TimeUtils;

import app.deferred.SwitchingRunnable;
import app.epg.RoomEpgBatch;
import androidx.sqlite.db.SimpleSQLiteQuery;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public final class StaleBatchCleanupTask implements Runnable
{
    public final EpgLoader owner;
    public final boolean cleanupEnabled;

    public StaleBatchCleanupTask(EpgLoader owner, boolean cleanupEnabled)
    {
        this.owner = owner;
        this.cleanupEnabled = cleanupEnabled;
    }

    @Override
    public final void run()
    {
        EpgDataSink sink = owner.host;
    
        if (cleanupEnabled)
        {
            // The sink is assumed to be an EpgDataBaseImpl whose holder is an EPGRoomDatabase;
            // other types throw ClassCastException.
            EpgDataBaseImpl impl = (EpgDataBaseImpl) sink;
    
            int hoursInBatch = EpgConfig.getInstance().hoursInBatch;
            long maxAgeSec = EpgConfig.getInstance().maxAgeSec;
    
            EPGRoomDatabase database = (EPGRoomDatabase) impl.getHolder();
    
            // With the defaults, 7200 + 8 × 3600 = 36000 seconds, so batches starting more than
            // ten hours ago are stale.
            long cutoff = TimeUtils.nowInSeconds() - maxAgeSec - hoursInBatch * 3600;
    
            // Build raw query string
            String sql = "SELECT * FROM epg_batch WHERE startTime < " + cutoff;
    
            // The query runs synchronously on the thread that calls run().
            SimpleSQLiteQuery query = new SimpleSQLiteQuery(sql);
    
            // Execute the query
            List<RoomEpgBatch> staleBatchesRoom = database.epgBatchDao().getAllByQuery(query);
    
            // Room → internal batch objects
            List<EpgBatch> staleBatches = new ArrayList<>(staleBatchesRoom.size());
            for (RoomEpgBatch b : staleBatchesRoom) {
                staleBatches.add(b.toRequest());
            }
    
            if (StringUtils.isNotEmpty(staleBatches)) {

                impl.log("InitEpgDataLoader: Cleanup - Deleting old programs and batches, total of: "
                                + staleBatches.size());
    
                // Collect IDs for chunked delete
                List<String> staleIds = new ArrayList<>(staleBatches.size());
                for (EpgBatch b : staleBatches) {
                    // Batches with a null id are left out of the chunked id list, but they are
                    // still passed to deleteStaleBatchesAndPrograms below.
                    if (b.id != null) {
                        staleIds.add(b.id);
                    }
                }
    
                // Delete the stale ids in chunks
                List<List<String>> chunks = kotlin.collections.CollectionsKt.chunked(staleIds, 30);
    
                // Fire-and-forget on the IO scheduler. The direct deletion below does not wait for
                // it, so the two may overlap.
                new io.reactivex.rxjava3.internal.operators.completable.CompletableFromAction(new SwitchingRunnable(impl, chunks))
                        .subscribeOn(Schedulers.io())
                        .subscribe();
    
                // Delete the stale batches and their programs
                impl.deleteStaleBatchesAndPrograms(staleBatchesRoom);
            }
        }
    }
}
