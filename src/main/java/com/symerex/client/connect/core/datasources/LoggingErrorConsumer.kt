package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.log.EventHub

/**
 * Logs a stream's error; the error still reaches the subscriber.
 */
class LoggingErrorConsumer(private val tag: String) : io.reactivex.rxjava3.functions.Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        EventHub.getInstance().error(tag, "Error: $throwable")
    }

    companion object {
        @JvmField
        val LOG_ERROR = LoggingErrorConsumer("RecordingLoader")
    }
}
