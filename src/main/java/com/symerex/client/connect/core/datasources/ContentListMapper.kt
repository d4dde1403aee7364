/*
 * Flattens a shared search response into a stream of its content items, recording on the owning
 * data source whether the server reports more results.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.util.StringUtils
import app.connect.search.SearchResults

class ContentListMapper<T, R>(val source: SearchSharedDataSource) : io.reactivex.rxjava3.functions.Function<Any, Any> {

    override fun apply(o: Any): Any {
        val response = o as SearchResults
        // Set before any item is emitted, so the source's hasNext reflects this page even when the
        // page holds no items.
        source.hasNext = response.hasMore
        val contents: List<ContentData> = response.contents
        // When hasItems finds nothing, an empty observable completes the page without emitting
        // anything instead of raising an error.
        return if (StringUtils.hasItems(contents)) {
            io.reactivex.rxjava3.core.Observable.fromIterable(contents)
        } else io.reactivex.rxjava3.internal.operators.observable.ObservableEmpty.INSTANCE
    }
}
