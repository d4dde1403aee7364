package com.symerex.client.connect.core.datasources

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import app.connect.search.SearchResults

/**
 * Loads the first page of episodes for the series and, if more are available, requests all
 * remaining pages in parallel.
 *
 * @return The first response followed by the responses for all remaining pages.
 */
internal suspend fun CoroutineScope.loadAllEpisodesInParallel(
    episodeProvider: SearchRequestBuilder,
    seriesId: String
): List<SearchResults>? {
    val first = episodeProvider.buildEpisodeSearchRequest(seriesId).apply {
        // The first page covers offsets 0 to 99. Its hasMore and total decide whether any more
        // pages are fetched.
        setRange(0, 100)
    }

    val firstResponse = episodeProvider.onDemand.searchDetailsWithLimit(first).blockingFirst()

    if (!firstResponse.hasMore) {
        return listOf(firstResponse)
    }

    // Trigger all page requests in parallel.
    val deferredResponses = mutableListOf<Deferred<SearchResults>>()
    val pageSize = 100

    // Remaining pages start every 100 items up to total. For example, total 250 requests offsets
    // 100 and 200.
    for (offset in pageSize until firstResponse.total step pageSize) {
        val request =
            episodeProvider.buildEpisodeSearchRequest(seriesId).apply { setRange(offset, pageSize) }

        // blockingGet blocks the thread for each page. Callers run this on Dispatchers.IO, as
        // allEpisodeResponses does.
        val deferred = async {
            episodeProvider.onDemand.searchDetailsWithLimit(request).blockingFirst()
        }

        deferredResponses.add(deferred)
    }

    // Collect results.
    val results = deferredResponses.awaitAll()
    val responses = mutableListOf<SearchResults>()

    // The first page comes first, then the later pages in offset order, since awaitAll keeps that
    // order. Any failed page makes awaitAll throw.
    responses.add(firstResponse)
    responses.addAll(results)

    return responses
}
