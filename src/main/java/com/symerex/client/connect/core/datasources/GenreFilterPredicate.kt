/*
 * Decides whether a recording's ContentData passes the request filters. Its genres must first
 * match defaultRecGenre; after that, the requested genres and the organisation filter each apply
 * only when non-empty.
 */
package com.symerex.client.connect.core.datasources

class GenreFilterPredicate(
    @JvmField val owner: RecordingSeriesSource,
    @JvmField val filter: RecordingRequestData
) : io.reactivex.rxjava3.functions.Predicate<ContentData> {
    override fun test(data: ContentData): Boolean {
        val filter1 = filter
        val defaultGenres = filter1.defaultRecGenre
        // A null or empty defaultRecGenre matches everything, via anyCsvMatches.
        if (RecordingSeriesSource.anyCsvMatches(defaultGenres, data.genres.orEmpty())) {
            val genres = filter1.genres
            val hasGenres = genres.isNotEmpty()
            val extraData = filter1.organisation.isNotEmpty()
            // Example: with genres "Drama" and an empty organisation, only the genre check runs.
            // With both empty, every item that passed the default check is kept.
            return if (hasGenres && extraData) {
                RecordingSeriesSource.anyCsvMatches(genres, data.genres.orEmpty()) && RecordingSeriesSource.csvFilterMatches(filter1, data)
            } else if (hasGenres) {
                RecordingSeriesSource.anyCsvMatches(genres, data.genres.orEmpty())
            } else if (extraData) {
                RecordingSeriesSource.csvFilterMatches(filter1, data)
            } else {
                true
            }
        }
        return false
    }
}
