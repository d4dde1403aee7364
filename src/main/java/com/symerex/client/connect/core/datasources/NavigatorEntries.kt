/*
 * RxJava function that maps a navigator to its entries, so a stream of navigators can be flattened
 * into entries.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.rest.data.Navigator
import com.symerex.client.rest.data.NavigatorEntry
import io.reactivex.rxjava3.functions.Function

object NavigatorEntries : Function<Navigator, Iterable<NavigatorEntry>> {
    override fun apply(navigator: Navigator): Iterable<NavigatorEntry> {
        return navigator.entries
    }
}
