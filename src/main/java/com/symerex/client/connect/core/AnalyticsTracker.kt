package com.symerex.client.connect.core

import com.symerex.client.connect.core.log.EventHub
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Result of one recents submit: success is only logged at debug, a failure is logged as an error;
 * nothing is retried.
 */
class AnalyticsTracker : SingleObserver<Any> {
    override fun onSubscribe(d: Disposable) {}

    override fun onSuccess(result: Any) {
        EventHub.getInstance().debug("RecentsManager", "Recents posted")
    }

    override fun onError(error: Throwable) {
        EventHub.getInstance().error("RecentsManager", "Posting recents failed: $error")
    }
}
