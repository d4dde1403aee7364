/*
 * Supplies, when invoked, a click event payload built from the shared HPT common info plus the
 * clicked url string under the url key.
 */
package com.symerex.client.connect.core.log.event.hpt

import com.symerex.client.connect.core.log.event.EventPayload
import com.symerex.client.connect.core.log.event.RetaEventEnum
import kotlinx.serialization.json.JsonObject

class HPTClickPayloadProvider(
    private val hptCommonInfo: HPTCommonInfo,
    private val urls: String
) : () -> JsonObject {
    override fun invoke(): JsonObject {
        return EventPayload.Builder(RetaEventEnum.HPT_CLICK_EVENT)
            .put(hptCommonInfo)
            .put("url", urls)
            .buildRetaPayload()
    }
}
