package com.symerex.client.connect.tv.hpt.model

import com.symerex.client.connect.tv.hpt.ui.AdCarouselRow
import ni.f_2
import ni.g_2

class AdItemConsumerMapper(val consumer: f_2<AdCarouselRow>) : g_2<AdCarouselRow, Unit> {
    override fun apply(item: AdCarouselRow) {
        consumer.accept(item)
    }
}
