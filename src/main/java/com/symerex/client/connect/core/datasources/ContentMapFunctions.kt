package com.symerex.client.connect.core.datasources

import com.symerex.client.rest.data.VideoOnDemandData
import io.reactivex.rxjava3.functions.Function

/** Maps one loaded item to its content; [kind] selects the item type. */
class ContentMapFunctions(private val kind: Int) : Function<Any, ContentData> {
    override fun apply(value: Any): ContentData = when (kind) {
        1 -> ContentDataFactory.fromVod(value as VideoOnDemandData)
        else -> throw UnsupportedOperationException("ContentMapFunctions kind $kind")
    }
}
