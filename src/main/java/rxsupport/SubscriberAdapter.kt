package rxsupport

import rx.CompletableSubscriber
import rx.Subscription
import rx.functions.Action0
import rx.plugins.RxJavaHooks
import rx.subscriptions.MultipleAssignmentSubscription

/**
 * Completable subscriber that runs [onComplete] when the source completes; the source's
 * subscription is kept in [subscription] so that cancelling it stops the source.
 */
class SubscriberAdapter(val onComplete: Action0, val subscription: MultipleAssignmentSubscription) : CompletableSubscriber {

    override fun onCompleted() {
        try {
            onComplete.call()
        } catch (error: Throwable) {
            RxJavaHooks.onError(error)
        } finally {
            subscription.unsubscribe()
        }
    }

    override fun onError(error: Throwable) {
        RxJavaHooks.onError(error)
        subscription.unsubscribe()
    }

    override fun onSubscribe(d: Subscription) {
        subscription.set(d)
    }
}
