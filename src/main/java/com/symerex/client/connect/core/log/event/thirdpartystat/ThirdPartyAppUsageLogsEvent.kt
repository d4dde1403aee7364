package com.symerex.client.connect.core.log.event.thirdpartystat

import com.symerex.client.connect.core.log.LogEvent
import com.symerex.client.connect.core.log.event.RetaEventEnum

/**
 * Sends one batch of usage statistics of other apps on the device.
 */
class ThirdPartyAppUsageLogsEvent(appUsageLogs: String, sdkLevel: String, batchStartTime: String, batchEndTime: String) :
    LogEvent(RetaEventEnum.THIRD_PARTY_APP_USAGE_LOGS.eventName) {
    init {
        setRetaPayload(ThirdPartyAppUsageLogsPayloadProvider(appUsageLogs, sdkLevel, batchStartTime, batchEndTime))
    }
}
