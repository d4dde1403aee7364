/*
 * Delegates to RxJava's SequentialSubscription, which holds one current subscription. set rejects
 * null with IllegalArgumentException and otherwise passes the subscription to update.
 */
package app.subscriptions;

import rx.internal.subscriptions.SequentialSubscription;

import rx.Subscription;

public final class SerialSubscription implements Subscription {

    public final SequentialSubscription serial;

    public SerialSubscription() {
        serial = new SequentialSubscription();
    }

    public void set(Subscription subscription) {
        if (subscription != null) {
            serial.update(subscription);
        } else {
            throw new IllegalArgumentException("Subscription can not be null");
        }
    }

    @Override
    public boolean isUnsubscribed() {
        return serial.isUnsubscribed();
    }

    @Override
    public void unsubscribe() {
        serial.unsubscribe();
    }
}
