/*
 * Supplies, when invoked, an error event payload that merges the HPT common info and the error
 * info objects and then adds the url string, passing them to the builder in that order.
 */
package com.symerex.client.connect.core.log.event.hpt

import com.symerex.client.connect.core.log.event.EventPayload
import com.symerex.client.connect.core.log.event.RetaEventEnum
import kotlinx.serialization.json.JsonObject

class HPTErrorPayloadProvider(
    private val hptCommonInfo: HPTCommonInfo,
    private val hptErrorInfo: HPTErrorInfo,
    private val urls: String
) : () -> JsonObject {
    override fun invoke(): JsonObject {
        return EventPayload.Builder(RetaEventEnum.HPT_ERROR_EVENT)
            .put(hptCommonInfo)
            .put(hptErrorInfo)
            .put("url", urls)
            .buildRetaPayload()
    }
}
