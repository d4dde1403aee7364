package com.symerex.client.connect.core.recording

import com.symerex.client.rest.data.ScheduledEpisode

/**
 * Unwraps a batch into its episode list, dropping the channel ids it was fetched for.
 */
internal object ScheduleFetchItemExtractor :
    ni.g_2<ScheduledEpisodeLoader.ScheduledEpisodeBatch, List<ScheduledEpisode>> {

    override fun apply(scheduledEpisodeBatch: ScheduledEpisodeLoader.ScheduledEpisodeBatch): List<ScheduledEpisode> =
        scheduledEpisodeBatch.scheduledEpisodes

}
