package com.symerex.client.connect.core.datasources

import com.symerex.client.rest.data.SearchHitDetails
import io.reactivex.rxjava3.functions.Function

/** Search result mappers; kind 1: a result to its content item. */
class SearchResultHandler(private val kind: Int) : Function<SearchHitDetails.Result, ContentData> {
    override fun apply(result: SearchHitDetails.Result): ContentData = when (kind) {
        1 -> ContentDataFactory.fromSearchResult(result)
        else -> throw IllegalArgumentException("kind $kind")
    }
}
