package com.symerex.client.connect.core.search

import com.symerex.client.connect.core.datasources.ContentData
import io.reactivex.rxjava3.functions.Function

/*
 * Steps of the system search (GlobalSearchContentProvider): each source ends in a
 * SearchModel.SearchResult whose contents become suggestion rows.
 */

/** Keeps the channels of a channel search result. */
class ChannelResultsMapper : Function<SearchModel.SearchResult, SearchModel.SearchResult> {
    override fun apply(result: SearchModel.SearchResult): SearchModel.SearchResult =
        SearchModel.SearchResult(result.type, result.contents.filter { it.dataType == ContentData.Type.CHANNEL })

    companion object {
        @JvmField
        val INSTANCE = ChannelResultsMapper()
    }
}

/** The movies of a movie search result that the model accepts for the active profile. */
class MovieSourceFunction(private val searchModel: SearchModel) : Function<SearchModel.SearchResult, List<ContentData>> {
    override fun apply(result: SearchModel.SearchResult): List<ContentData> = result.contents.filter { searchModel.accepts(it) }
}

/** Wraps movies back into a movie search result. */
class MovieResultsMapper : Function<List<ContentData>, SearchModel.SearchResult> {
    override fun apply(movies: List<ContentData>): SearchModel.SearchResult =
        SearchModel.SearchResult(SearchModel.SearchType.MOVIES, movies)

    companion object {
        @JvmField
        val INSTANCE = MovieResultsMapper()
    }
}

/** The series of a series search result that the model accepts for the active profile. */
class EpisodeSourceFunction(private val searchModel: SearchModel) : Function<SearchModel.SearchResult, List<ContentData>> {
    override fun apply(result: SearchModel.SearchResult): List<ContentData> = result.contents.filter { searchModel.accepts(it) }
}

/** Wraps series back into a series search result. */
class EpisodeResultsMapper : Function<List<ContentData>, SearchModel.SearchResult> {
    override fun apply(series: List<ContentData>): SearchModel.SearchResult =
        SearchModel.SearchResult(SearchModel.SearchType.SERIES, series)

    companion object {
        @JvmField
        val INSTANCE = EpisodeResultsMapper()
    }
}
