/*
 * Keeps the scheduled episodes that start after the current time and whose shared_ref_id is not in
 * localIds. It returns their program_id values in the input order.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.rest.data.ScheduledEpisode
import com.symerex.client.util.TimeUtils

class FutureEpisodeIdFilter<T, R>(private val localIds: Set<String>) : io.reactivex.rxjava3.functions.Function<Any, Any> {

    override fun apply(t: Any): Any {
        val scheduledEpisodes = t as List<ScheduledEpisode>
        val filteredEpisodes = ArrayList<ScheduledEpisode>()
        for (episode in scheduledEpisodes) {
            // The comparison is strict, so an episode starting exactly now is dropped. The current
            // time is read again for each episode.
            if (episode.program_start_time > TimeUtils.getCurrentTime() && !localIds.contains(episode.shared_ref_id)) {
                filteredEpisodes.add(episode)
            }
        }

        // Sized to the filtered count, so there is no regrowth while copying ids.
        val result = ArrayList<Any?>(filteredEpisodes.size)
        for (i in filteredEpisodes.indices) {
            val item = filteredEpisodes[i]
            val converted = item.program_id
            result.add(converted)
        }
        return result
    }
}
