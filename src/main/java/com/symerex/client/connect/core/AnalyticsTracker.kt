package com.symerex.client.connect.core

import com.symerex.client.connect.core.log.EventHub
import io.reactivex.rxjava3.functions.BiConsumer

/**
 * Result of one recents submit: success is only logged at debug, a failure is logged as an error;
 * nothing is retried.
 */
class AnalyticsTracker : BiConsumer<Any?, Throwable?> {
    override fun accept(result: Any?, error: Throwable?) {
        if (error != null) {
            EventHub.getInstance().error("RecentsManager", "Posting recents failed: $error")
        } else {
            EventHub.getInstance().debug("RecentsManager", "Recents posted")
        }
    }
}
