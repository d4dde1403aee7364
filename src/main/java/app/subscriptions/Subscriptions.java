package app.subscriptions;

import reactive.Subscription2;

/**
 * Shared subscription that is always unsubscribed, where unsubscribe does nothing.
 */
public final class Subscriptions {

    public static final Unsubscribed UNSUBSCRIBED = new Unsubscribed();

    public static final class Unsubscribed implements Subscription2 {

        @Override
        public boolean isUnsubscribed() {
            return true;
        }

        @Override
        public void unsubscribe() {
        }
    }
}
