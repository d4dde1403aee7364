package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.log.EventHub
import retrofit2.HttpException

/**
 * Maps recording request errors and logs internet check errors.
 */
internal class InternetCheckErrorHandler {
    companion object {
        /**
         * HTTP failures go through the series-recording error mapping. Any other throwable becomes
         * a failing completable with that same error.
         */
        val ERROR_MAPPER = object : ni.g_2<Throwable, li.a_2> {
            override fun apply(throwable: Throwable): li.a_2 {
                return when (throwable) {
                    is HttpException -> {
                        RecordingManager.mapSeriesRecordingError(throwable)
                    }
                    else -> li.a_2.k(throwable)
                }
            }
        }
        /**
         * Only logs. It neither rethrows nor changes the stream.
         */
        val ERROR_LOGGER: ni.f_2<Throwable> = object : ni.f_2<Throwable> {
            override fun accept(throwable: Throwable) {
                EventHub.getInstance().error("NetworkManager", "Error during internet check: $throwable")
            }
        }
    }
}
