package app.subscriptions;

import java.util.concurrent.atomic.AtomicReference;

import rx.Subscription;
import vk.a_2;

/**
 * Runs its action at most once, on the first unsubscribe; EMPTY_ACTION marks the unsubscribed
 * state.
 */
public final class AtomicSubscription implements Subscription {

    public static final EmptyAction EMPTY_ACTION = new EmptyAction();

    public final AtomicReference<a_2> reference;

    public AtomicSubscription() {
        reference = new AtomicReference<a_2>();
    }

    public AtomicSubscription(a_2 action) {
        reference = new AtomicReference<a_2>(action);
    }

    @Override
    public boolean isUnsubscribed() {
        return reference.get() == EMPTY_ACTION;
    }

    @Override
    public void unsubscribe() {
        a_2 action = reference.get();

        if (action != EMPTY_ACTION) {
            // getAndSet makes sure only one of several concurrent callers gets the action to run.
            action = reference.getAndSet(EMPTY_ACTION);

            // A null action, from the no-arg constructor, is just marked unsubscribed.
            if (action != null && action != EMPTY_ACTION) {
                action.call();
            }
        }
    }

    public static final class EmptyAction implements a_2 {

        @Override
        public void call() {
        }
    }
}
