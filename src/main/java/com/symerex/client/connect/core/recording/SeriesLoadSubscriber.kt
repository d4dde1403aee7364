/*
 * Receives scheduled episode batches and writes each batch's episodes into the loader's recording
 * database. On completion it prunes episodes not updated since the request time, but only if the
 * loader is initialized. Both completion and error clear the loader's batchSubject, and an error
 * is also logged.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.util.rx.BackpressureSubscriber

/**
 * Subscriber that stores each loaded [ScheduledEpisodeLoader.ScheduledEpisodeBatch].
 */
class SeriesLoadSubscriber(val seriesManager: ScheduledEpisodeLoader) :
    BackpressureSubscriber<Any>() {

    override fun onItem(o: Any) {
        // A null item, or a batch without episodes, is skipped without touching the database.
        val scheduledEpisodeBatch = o as ScheduledEpisodeLoader.ScheduledEpisodeBatch?
        scheduledEpisodeBatch?.scheduledEpisodes?.let {
            seriesManager.recordingDb.replaceScheduledEpisodes(
                scheduledEpisodeBatch.seriesIds,
                it
            )
        }
    }

    override fun onComplete() {
        // Remove schedule that were not updated
        if (seriesManager.initialized) {
            seriesManager.recordingDb
                .removeScheduledEpisodesNotUpdatedSince(requestTime)
        }

        // clear the subject
        seriesManager.batchSubject = null
    }

    override fun onError(e: Throwable) {
        EventHub.getInstance().error(
            RecordingTags.TAG,
            "Error loading scheduled episodes for series: "
                + e
        )
        // clear the subject
        seriesManager.batchSubject = null
    }
}
