package com.symerex.client.connect.tv.hpt.util

import com.symerex.client.connect.tv.hpt.ui.AdItem
import io.reactivex.rxjava3.functions.Consumer

/** A failed series lookup for a CTA click: logged and reported through the handler, with the toast. */
class SeriesMetadataErrorConsumer(val handler: CTAButtonHandler, val item: AdItem) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        handler.subscriptionErrorHandler(error, item)
    }
}
