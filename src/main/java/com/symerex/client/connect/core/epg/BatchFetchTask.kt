/*
 * Runs one EPG batch load on a worker thread, either from the server or from the local store, and
 * hands the programs, grouped by channel, to the loader's listener. The server path also writes
 * the fetched programs to the loader's host store, and it is the only path that sets the batch's
 * loading flag. Every run increments the loader's pendingCount on entry, then decrements it and
 * counts down the loader's latch exactly once on exit. A thread waiting on the latch is therefore
 * released one count per finished task, whatever the outcome.
 */
package com.symerex.client.connect.core.epg

import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils

/**
 * The loader supplies the fetch call, listener, host store and shared counters, and
 * startTimeInMillis is passed to the batch's refresh check.
 */
class BatchFetchTask(val loader: EpgLoader, val batch: EpgBatch, val startTimeInMillis: Long) :
    Runnable {

    override fun run() {
        loader.pendingCount.incrementAndGet()
        try {

        // A batch with fetchedAt of 0 was never fetched, so it goes to the server and needsRefresh
        // is not evaluated; otherwise the batch decides from startTimeInMillis.
        if (batch.fetchedAt == 0L || batch.needsRefresh(startTimeInMillis)) { // Load from server
            batch.loading = true

            EventHub.getInstance().verbose(EpgLoader.TAG, "--> GetDataForBatch: Request server for regionId:{}, hit index: {}, batch: {}",  batch.region,  batch.retryCount, batch.id)

            try {
                // Failures from the fetch, the grouping, the merge or the store are all caught
                // below, so one failing batch does not stop the task's bookkeeping.
                val response = loader.fetchLitePrograms( batch.channelIds,  batch.startTime, batch.endTime)

                EventHub.getInstance().verbose(EpgLoader.TAG, "<-- GetDataForBatch: Received program data from server for hit index: {}, batch: {}. Programs count: {}", batch.retryCount, batch.id, response.programs.size)

                // An empty result skips both the merge and the store, so programs already stored
                // for this batch are left as they are.
                if (!StringUtils.isEmpty(response.programs)) {
                    // Only update DB if result is valid
                     loader.listener?.let { listener: EpgLoader.LoadListener ->

                        val updateTime = TimeUtils.currentTime()

                        // The merge needs a listener and a cached batch at the current time; the
                        // store below runs whether or not the merge ran.
                        if (loader.isBatchCached(batch, updateTime)) {
                            val fetchedPrograms = EpgUtils.groupProgramsByChannel(
                                batch.channelIds,
                                response.programs
                            )

                            (listener as EpgRepository).mergeAdditionalPrograms(fetchedPrograms, batch)


                        }
                    }

                    // Update db with fetched data
                     (loader.host as EpgDataBaseImpl).storeProgramsForBatch(response.programs,  batch)
                }
            } catch (t: Throwable) {
                // The error is only logged, not rethrown, so the outer finally still decrements
                // and counts down.
                EventHub.getInstance()
                    .error(
                        EpgLoader.TAG,
                        "<-- GetDataForBatch: Error while loading data from server for hit index: {}, batch {}. {}",
                        batch.retryCount,
                        batch.id,
                        t
                    )
            } finally {
                // Cleared even when the fetch throws, so the batch is never left marked as
                // loading.
                batch.loading = false
            }
        } else { // Load from cached data
            // Without a listener this path does nothing, since the store is not read for anyone.
            loader.listener?.let { listener: EpgLoader.LoadListener ->
                if (loader.isBatchCached( batch, TimeUtils.currentTime())) {
                    EventHub.getInstance()
                        .verbose(
                            EpgLoader.TAG,
                            "<-- GetDataForBatch: Batch is hit, sending data from DB to load mListener for hit index: {}, batch: {}",
                            batch.retryCount,
                            batch.id
                        )

                    // Reads back the programs stored under this batch's id, which the server path
                    // wrote earlier.
                    val programs = (loader.host as EpgDataBaseImpl).getProgramsByBatchId(batch.id)
                    val channelToPrograms = EpgUtils.groupProgramsByChannel( batch.channelIds, programs)
                    ( listener as EpgRepository).mergeAdditionalPrograms(channelToPrograms, batch)
                } else {
                    // Not cached at this time, so nothing is sent to the listener and only a log
                    // line is written.
                    EventHub.getInstance()
                        .verbose(
                            EpgLoader.TAG,
                            "<-- GetDataForBatch: Local data available for hit index: {}, batch : {} ",
                            batch.retryCount, batch.id
                        )
                }
            }
        }
        } finally {
            // These run in the finally, so an exception in either branch still reaches the decrement
            // and the countdown.
            loader.pendingCount.decrementAndGet()
            loader.latch.countDown()
        }
    }
}
