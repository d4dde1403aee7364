/*
 * Flattens a search navigator into an Observable of its entries, emitted in list order; INSTANCE
 * is one shared stateless mapper.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.rest.data.Navigator
import com.symerex.client.rest.data.NavigatorEntry
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

/**
 * Emits each entry of a navigator (search facet).
 */
class NavigatorEntryMapper : Function<Navigator, Observable<NavigatorEntry>> {
    /**
     * A null entries list makes fromIterable throw a NullPointerException.
     */
    override fun apply(t: Navigator): Observable<NavigatorEntry> = Observable.fromIterable(t.entries)

    companion object {
        @JvmField
        val INSTANCE = NavigatorEntryMapper()
    }
}
