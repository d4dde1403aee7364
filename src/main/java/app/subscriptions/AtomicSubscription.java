/*
 * Wraps an optional Action0 in an AtomicReference and treats the shared EMPTY_ACTION sentinel as
 * the unsubscribed state. Unsubscribing swaps the sentinel in, and only the caller whose swap
 * removes a real action runs it.
 */
package app.subscriptions;

import java.util.concurrent.atomic.AtomicReference;

import rx.Subscription;
import rx.functions.Action0;

public final class AtomicSubscription implements Subscription {

    public static final EmptyAction EMPTY_ACTION = new EmptyAction();

    public final AtomicReference<Action0> reference;

    public AtomicSubscription() {
        reference = new AtomicReference<Action0>();
    }

    public AtomicSubscription(Action0 action) {
        reference = new AtomicReference<Action0>(action);
    }

    @Override
    public boolean isUnsubscribed() {
        return reference.get() == EMPTY_ACTION;
    }

    @Override
    public void unsubscribe() {
        Action0 action = reference.get();

        if (action != EMPTY_ACTION) {
            // getAndSet lets just one of several racing callers get the original action back. The
            // null held after the no-argument constructor is skipped.
            action = reference.getAndSet(EMPTY_ACTION);

            if (action != null && action != EMPTY_ACTION) {
                action.call();
            }
        }
    }

    public static final class EmptyAction implements Action0 {

        @Override
        public void call() {
        }
    }
}
