package com.symerex.client.connect.core.datasources

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.connect.search.SearchResults

/**
 * @return A list of episode responses representing every episode in the series.
 */
internal suspend fun allEpisodeResponses(
    episodeProvider: SearchRequestBuilder,
    seriesId: String
): List<SearchResults>? = withContext(Dispatchers.IO) {
    // Runs on the IO dispatcher because every page request blocks its thread.
    loadAllEpisodesInParallel(episodeProvider, seriesId)
}
