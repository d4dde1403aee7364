package com.symerex.client.connect.core.recording

import com.symerex.client.rest.data.SearchDetailsResponse
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

/**
 * This simple function extracts the hits from a SearchDetailsResponse as an Observable.
 */
object SearchHitsExtractor : Function<Any, Observable<Any>> {
    /**
     * Emits every search hit in order.
     */
    override fun apply(item: Any): Observable<Any> {
        val resp = item as SearchDetailsResponse
        return Observable.fromIterable(resp.hits)
    }
}
