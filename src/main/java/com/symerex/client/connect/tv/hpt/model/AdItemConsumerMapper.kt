/*
 * Adapts a consumer into an RxJava Function: each row goes to the consumer and the mapping yields
 * Unit.
 */
package com.symerex.client.connect.tv.hpt.model

import com.symerex.client.connect.tv.hpt.ui.AdCarouselRow
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function

class AdItemConsumerMapper(val consumer: Consumer<AdCarouselRow>) : Function<AdCarouselRow, Unit> {
    override fun apply(item: AdCarouselRow) {
        consumer.accept(item)
    }
}
