/*
 * Flattens a search response into an Observable of its navigators, in list order; INSTANCE is one
 * shared stateless mapper.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.rest.data.Navigator
import com.symerex.client.rest.data.SearchDetailsResponse
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

/**
 * Emits each navigator (search facet) of a search response.
 */
class SearchDetailsMapper : Function<SearchDetailsResponse, Observable<Navigator>> {
    /**
     * fromIterable throws a NullPointerException when navigators is null, so the response must
     * carry a list.
     */
    override fun apply(t: SearchDetailsResponse): Observable<Navigator> = Observable.fromIterable(t.navigators)

    companion object {
        @JvmField
        val INSTANCE = SearchDetailsMapper()
    }
}
