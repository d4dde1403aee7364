package com.symerex.client.connect.core.datasources

import com.symerex.client.rest.data.VideoOnDemandResponse
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

/** Turns a recents details response into the stream of its items; [kind] selects the response. */
class RecentsFunctions(private val kind: Int) : Function<Any, Observable<Any>> {
    override fun apply(value: Any): Observable<Any> = when (kind) {
        // The on-demand manifest emits its vods in order.
        4 -> Observable.fromIterable<Any>((value as VideoOnDemandResponse).vods ?: emptyList())
        else -> throw UnsupportedOperationException("RecentsFunctions kind $kind")
    }
}
