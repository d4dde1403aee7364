/*
 * Turns any error into a single emission of the same item with both flags cleared, so the stream
 * ends normally instead of failing. The throwable itself is not inspected.
 */
package com.symerex.client.connect.tv.hpt.util

import com.symerex.client.connect.tv.hpt.ui.AdItem
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.core.Observable

class ResetOnErrorMapper(private val item: AdItem) : Function<Throwable, Observable<AdItem>> {

    override fun apply(throwable: Throwable): Observable<AdItem> {
        val item = this.item
        item.hasTracked = false
        item.wasClicked = false
        return Observable.just(item)
    }
}
