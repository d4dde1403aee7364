package com.symerex.client.connect.core.util.rx

import rx.Subscriber

/**
 * A subscriber that only needs onNext; completion and errors are ignored unless overridden.
 */
abstract class ObserverBase<T> : Subscriber<T>() {
    override fun onCompleted() {}

    override fun onError(e: Throwable) {}
}
