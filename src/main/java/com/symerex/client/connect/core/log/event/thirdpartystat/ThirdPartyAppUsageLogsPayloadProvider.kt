/*
 * Builds the JSON payload for a third-party app usage logs event. The four constructor strings go
 * into the payload unchanged under fixed keys, and each invoke builds a fresh payload from them,
 * so one provider can be invoked more than once.
 */
package com.symerex.client.connect.core.log.event.thirdpartystat

import com.symerex.client.connect.core.log.event.EventPayload
import com.symerex.client.connect.core.log.event.RetaEventEnum
import kotlinx.serialization.json.JsonObject

internal class ThirdPartyAppUsageLogsPayloadProvider(
    private val appUsageLogs: String,
    private val sdkLevel: String,
    private val batchStartTime: String,
    private val batchEndTime: String
) : () -> JsonObject {
    override fun invoke(): JsonObject =
        EventPayload.Builder(RetaEventEnum.THIRD_PARTY_APP_USAGE_LOGS)
            .put(THIRD_PARTY_APP_USAGE_LOGS, appUsageLogs)
            .put(API_SDK_LEVEL, sdkLevel)
            .put(BATCH_START_TIME, batchStartTime)
            .put(BATCH_END_TIME, batchEndTime)
            .buildRetaPayload()

    /**
     * These are the key names of the constructor values inside the payload. Renaming one changes
     * that field's name in every event this provider sends.
     */
    companion object {
        private const val THIRD_PARTY_APP_USAGE_LOGS = "third_party_app_usage_logs"
        private const val API_SDK_LEVEL = "api_sdk_level"
        private const val BATCH_START_TIME = "batch_start_time"
        private const val BATCH_END_TIME = "batch_end_time"
    }
}
