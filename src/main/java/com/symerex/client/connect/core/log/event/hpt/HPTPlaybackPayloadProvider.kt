/*
 * Supplies, when invoked, a playback event payload from the shared HPT common info and the
 * playback info object, with no extra keys added here.
 */
package com.symerex.client.connect.core.log.event.hpt

import com.symerex.client.connect.core.log.event.EventPayload
import com.symerex.client.connect.core.log.event.RetaEventEnum
import kotlinx.serialization.json.JsonObject

class HPTPlaybackPayloadProvider(
    private val hptCommonInfo: HPTCommonInfo,
    private val hptPlaybackInfo: HPTPlaybackInfo
) : () -> JsonObject {
    override fun invoke(): JsonObject {
        return EventPayload.Builder(RetaEventEnum.HPT_PLAYBACK_EVENT)
            .put(hptCommonInfo)
            .put(hptPlaybackInfo)
            .buildRetaPayload()
    }
}
