/*
 * Wraps a response's scheduled_episode list in a ScheduledEpisodeBatch together with the channel
 * ids given at construction. The same ids are attached to every response this instance maps.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.aggregator.rest.ScheduledEpisodesResponse

internal class ScheduledEpisodesMapper(private val channelIds: List<String>) :
    io.reactivex.rxjava3.functions.Function<ScheduledEpisodesResponse, ScheduledEpisodeLoader.ScheduledEpisodeBatch> {

    override fun apply(scheduledEpisodesResponse: ScheduledEpisodesResponse): ScheduledEpisodeLoader.ScheduledEpisodeBatch {
        val scheduledEpisodes = scheduledEpisodesResponse.scheduled_episode
        // The list is passed through as the response holds it, without filtering.
        return ScheduledEpisodeLoader.ScheduledEpisodeBatch(channelIds, scheduledEpisodes)
    }

}
