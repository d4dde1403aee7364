/*
 * Provides UNSUBSCRIBED, one shared Subscription that always reports itself unsubscribed and whose
 * unsubscribe does nothing.
 */
package app.subscriptions;

import rx.Subscription;

public final class Subscriptions {

    public static final Unsubscribed UNSUBSCRIBED = new Unsubscribed();

    public static final class Unsubscribed implements Subscription {

        @Override
        public boolean isUnsubscribed() {
            return true;
        }

        @Override
        public void unsubscribe() {
        }
    }
}
