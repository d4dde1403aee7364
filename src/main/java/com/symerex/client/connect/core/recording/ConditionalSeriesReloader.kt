/*
 * Casts each emitted item to a scheduled episode batch and, only when refresh is true, replaces
 * that batch's series episodes in the loader's recording database.
 */
package com.symerex.client.connect.core.recording

class ConditionalSeriesReloader<T>(
    private val seriesManager: ScheduledEpisodeLoader,
    private val refresh: Boolean
) : io.reactivex.rxjava3.functions.Consumer<Any> {
    override fun accept(t: Any) {
        val batch = t as ScheduledEpisodeLoader.ScheduledEpisodeBatch
        if (refresh) {
            seriesManager.recordingDb
                .replaceScheduledEpisodes(batch.seriesIds, batch.scheduledEpisodes)
        }
    }
}
