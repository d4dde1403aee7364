package com.symerex.client.connect.tv.hpt.util

import com.symerex.client.connect.tv.hpt.ui.AdItem
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.core.Observable as ContentStream

/**
 * Turns any prefetch error into the same item with both flags cleared, so the stream emits the
 * item instead of failing.
 */
class ResetOnErrorMapper(private val item: AdItem) : Function<Throwable, ContentStream<AdItem>> {

    override fun apply(throwable: Throwable): ContentStream<AdItem> {
        val item = this.item
        item.hasTracked = false
        item.wasClicked = false
        return ContentStream.just(item)
    }
}
