/*
 * Logs a failed network logo lookup through EventHub and leaves the image view as it is.
 */
package com.symerex.client.connect.core.ui

import com.symerex.client.connect.core.log.EventHub
import io.reactivex.rxjava3.functions.Consumer

object NetworkLogoErrorConsumer : Consumer<Any> {

    override fun accept(throwable: Any) {
        // Throws if the value is not a Throwable.
        val error = throwable as Throwable
        // Just log error
        EventHub.instance.error("b", "Failed to load network logo: $error")
    }
}
