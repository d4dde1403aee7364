/*
 * Stateless Rx mapper, shared as a singleton object, that reduces a scheduled-episode batch to its
 * episode list.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.rest.data.ScheduledEpisode

/**
 * The episodes of a scheduled-episode batch, earliest start first.
 */
object ScheduledEpisodesSorter :
    io.reactivex.rxjava3.functions.Function<ScheduledEpisodeLoader.ScheduledEpisodeBatch, List<ScheduledEpisode>> {
    /**
     * sortedBy is stable and returns a new list, so episodes with equal start times keep their
     * batch order.
     */
    override fun apply(batch: ScheduledEpisodeLoader.ScheduledEpisodeBatch): List<ScheduledEpisode> =
        batch.scheduledEpisodes.sortedBy { it.program_start_time }
}
