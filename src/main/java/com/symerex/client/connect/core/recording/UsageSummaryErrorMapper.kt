/*
 * Serves two roles for usage summary requests, each through a shared instance. As a Consumer it
 * logs a failed refresh. As a Function it turns an error into a Single.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.rest.MobiRestUtility
import com.symerex.client.rest.data.RecordingUsageSummary
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function

/**
 * Maps a REC-118 error to an all-zero RecordingUsageSummary and logs failed usage summary refreshes.
 */
class UsageSummaryErrorMapper : Function<Any, Any>, Consumer<Any> {

    override fun accept(o: Any) {
        val throwable = o as Throwable
        EventHub.getInstance().error("SettingsViewModel", "Usage Summary refresh failed: $throwable")
    }

    override fun apply(o: Any): Any {
        val error = o as Throwable
        // Only a retrofit HttpException is converted to carry a server error code; other
        // throwables have no code.
        val cause = (error as? retrofit2.HttpException)?.let { MobiRestUtility.convertHttpException(it) }
        // A REC-118 code, in any letter case, yields a summary with zero used, available and
        // allotted time. Otherwise the converted error is emitted, or the original throwable when
        // conversion gave nothing.
        return if ("REC-118".equals(cause?.errorCode, ignoreCase = true)) {
            val summary = RecordingUsageSummary()
            summary.time_used = 0L
            summary.time_available = 0L
            summary.time_alloted = 0L
            Single.just(summary)
        } else {
            Single.error<Any>(cause ?: error)
        }
    }

    /**
     * Two separate instances with the same behaviour; which role each plays depends on where it is
     * passed.
     */
    companion object {
        @JvmField
        val mapper = UsageSummaryErrorMapper()

        @JvmField
        val errorHandler = UsageSummaryErrorMapper()
    }
}
