/*
 * Unwraps a ScheduledEpisodeBatch to its scheduledEpisodes list and drops the channel ids, as an
 * Rx Function.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.rest.data.ScheduledEpisode

internal object ScheduleFetchItemExtractor :
    io.reactivex.rxjava3.functions.Function<ScheduledEpisodeLoader.ScheduledEpisodeBatch, List<ScheduledEpisode>> {

    override fun apply(scheduledEpisodeBatch: ScheduledEpisodeLoader.ScheduledEpisodeBatch): List<ScheduledEpisode> =
        scheduledEpisodeBatch.scheduledEpisodes

}
