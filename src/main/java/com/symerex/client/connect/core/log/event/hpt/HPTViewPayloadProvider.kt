/*
 * Supplies, when invoked, a view event payload from the common info and url, with is_impression
 * written as "Yes" or "No" rather than true or false.
 */
package com.symerex.client.connect.core.log.event.hpt

import com.symerex.client.connect.core.log.event.EventPayload
import com.symerex.client.connect.core.log.event.RetaEventEnum
import kotlinx.serialization.json.JsonObject

class HPTViewPayloadProvider(
    private val hptCommonInfo: HPTCommonInfo,
    private val urls: String,
    private val isImpression: Boolean
) : () -> JsonObject {
    override fun invoke(): JsonObject {
        return EventPayload.Builder(RetaEventEnum.HPT_VIEW_EVENT)
            .put(hptCommonInfo)
            .put("url", urls)
            .put("is_impression", if (isImpression) "Yes" else "No")
            .buildRetaPayload()
    }
}
