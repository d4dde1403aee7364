package app.usage.thirdparty

import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.util.AppPreferences

/**
 * Sends third-party app usage stats in batches; the preferences keep the end time of the last
 * batch sent ("tps_batch_end_time").
 */
class ThirdPartyUsageStatsHandler(val preferences: AppPreferences) {

    /** One batch of usage lines and the time range it covers. */
    class BatchInfo(
        val batchNumber: Int,
        val batchStartTime: Long,
        val batchEndTime: Long,
        val batchStrings: List<String>,
    )

    companion object {
        @JvmStatic
        fun log(message: String) {
            EventHub.getInstance().debug("ThirdPartyUsageStats", message)
        }
    }
}
