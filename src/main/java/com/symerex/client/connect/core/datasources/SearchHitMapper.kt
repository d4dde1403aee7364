package com.symerex.client.connect.core.datasources

import com.symerex.client.rest.data.SearchHitDetails
import io.reactivex.rxjava3.functions.Function

/** Search hit mappers; kind 1: a hit to its result. */
class SearchHitMapper(private val kind: Int) : Function<SearchHitDetails, SearchHitDetails.Result> {
    override fun apply(hit: SearchHitDetails): SearchHitDetails.Result = when (kind) {
        1 -> hit.result
        else -> throw IllegalArgumentException("kind $kind")
    }
}
