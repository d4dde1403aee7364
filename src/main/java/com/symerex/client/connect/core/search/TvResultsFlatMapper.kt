package com.symerex.client.connect.core.search

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function

/**
 * Turns a TV search result into the result of its programs airing now; a result with none of
 * them emits nothing.
 */
class TvResultsFlatMapper(@Suppress("UNUSED_PARAMETER") searchModel: SearchModel) :
    Function<SearchModel.SearchResult, ObservableSource<SearchModel.SearchResult>> {
    override fun apply(result: SearchModel.SearchResult): ObservableSource<SearchModel.SearchResult> {
        val airing = result.contents.filter { it.isAiringNow }
        return if (airing.isEmpty()) Observable.empty() else Observable.just(SearchModel.SearchResult(result.type, airing))
    }
}
