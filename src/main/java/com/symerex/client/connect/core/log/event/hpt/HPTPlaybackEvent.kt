package com.symerex.client.connect.core.log.event.hpt

import com.symerex.client.connect.core.log.LogEvent
import com.symerex.client.connect.core.log.event.RetaEventEnum

/**
 * Sent when an ad video starts, stops or ends.
 */
class HPTPlaybackEvent(playbackInfo: HPTPlaybackInfo, commonInfo: HPTCommonInfo) :
    LogEvent(RetaEventEnum.HPT_PLAYBACK_EVENT.eventName) {
    init {
        setRetaPayload(HPTPlaybackPayloadProvider(commonInfo, playbackInfo))
    }
}
