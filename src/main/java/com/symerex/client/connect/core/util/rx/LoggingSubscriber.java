/*
 * Ignores completion and, unless a subclass overrides onNext, ignores values too. Errors are
 * written to EventHub as debug output.
 */
package com.symerex.client.connect.core.util.rx;

import com.symerex.client.connect.core.log.EventHub;

import rx.Subscriber;

public class LoggingSubscriber<T> extends Subscriber<T> {

    @Override
    public final void onCompleted() {
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable throwable) {
        EventHub.getInstance().debug("b", "onError() with throwable: " + throwable);
    }
}
