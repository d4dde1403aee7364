/*
 * Keeps a set of child subscriptions, guarded by this object's monitor, and unsubscribes them
 * together. The volatile unsubscribed flag is read without the lock as a fast path, then checked
 * again inside it. A child added after unsubscribe is therefore released at once instead of
 * stored. unsubscribe detaches the set under the lock and calls the children outside it.
 */
package app.subscriptions;

import java.util.ArrayList;
import java.util.HashSet;

import rx.exceptions.Exceptions;
import rx.Subscription;

public final class CompositeSubscription implements Subscription {

    public HashSet<Subscription> subscriptions;
    public volatile boolean unsubscribed;

    public void add(Subscription subscription) {
        // A child that is already unsubscribed is neither stored nor called.
        if (subscription.isUnsubscribed())
            return;

        if (unsubscribed == false) {
            synchronized (this) {
                if (unsubscribed == false) {
                    if (subscriptions == null)
                        subscriptions = new HashSet<>(4);

                    subscriptions.add(subscription);
                    return;
                }
            }
        }

        // Reached only when this composite is already unsubscribed, so the new child is released
        // right away.
        subscription.unsubscribe();
    }

    public void remove(Subscription subscription) {
        if (unsubscribed == false) {
            boolean unsubscribeNow;

            synchronized (this) {
                if (unsubscribed == false && subscriptions != null) {
                    unsubscribeNow = subscriptions.remove(subscription);
                } else {
                    return;
                }
            }

            // Only a child that was really in the set is unsubscribed, and that call runs outside
            // the lock.
            if (unsubscribeNow) {
                subscription.unsubscribe();
            }
        }
    }

    @Override
    public boolean isUnsubscribed() {
        return unsubscribed;
    }

    @Override
    public void unsubscribe() {
        if (unsubscribed == false) {
            HashSet<Subscription> local;

            synchronized (this) {
                if (unsubscribed == false) {
                    unsubscribed = true;
                } else {
                    return;
                }

                local = subscriptions;
                subscriptions = null;
            }

            if (local != null) {
                ArrayList<Throwable> errors = null;

                // A throwing child does not stop the loop; every error is collected and handed to
                // throwIfAny once all children were called.
                for (Subscription subscription : local) {
                    try {
                        subscription.unsubscribe();
                    } catch (Throwable error) {
                        if (errors == null) {
                            errors = new ArrayList<>();
                        }

                        errors.add(error);
                    }
                }

                Exceptions.throwIfAny(errors);
            }
        }
    }
}
