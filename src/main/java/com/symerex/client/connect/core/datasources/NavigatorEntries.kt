package com.symerex.client.connect.core.datasources

import com.symerex.client.rest.data.Navigator
import io.reactivex.rxjava3.functions.Function

object NavigatorEntries : Function<Navigator, Iterable<Navigator.Entry>> {
    override fun apply(navigator: Navigator): Iterable<Navigator.Entry> {
        // Flattens a Navigator into its entries so a stream can emit each entry.
        return navigator.entries
    }
}
