/*
 * Pulls items from a Flowable one at a time. onSubscribe stores the subscription and requests the
 * first item. Every onNext passes the item to onItem and then requests the next one, unless the
 * subclass has set completed.
 */
package com.symerex.client.connect.core.util.rx

import com.symerex.client.util.TimeUtils
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper
import java.util.Objects
import io.reactivex.rxjava3.core.FlowableSubscriber
import org.reactivestreams.Subscription

abstract class BackpressureSubscriber<T : Any> : FlowableSubscriber<T> {
    var subscription: Subscription? = null
    var requestTime = 0L
    var completed = false

    override fun onSubscribe(subscription: Subscription) {
        val current = this.subscription
        Objects.requireNonNull(subscription, "next is null")
        var valid = true
        // A second subscription is cancelled and the first one stays in place. The duplicate is
        // reported unless the stored subscription is the CANCELLED marker.
        if (current != null) {
            subscription.cancel()
            if (current !== SubscriptionHelper.CANCELLED) {
                // reports the duplicate subscription
                io.reactivex.rxjava3.internal.util.EndConsumerHelper.reportDoubleSubscription(javaClass)
            }
            valid = false
        }
        if (valid) {
            this.subscription = subscription
            requestTime = TimeUtils.getCurrentTime()
            requestNext()
        }
    }

    fun requestNext(requested: Long = 1) {
        subscription?.request(1)
    }

    abstract fun onItem(value: T)

    override fun onNext(value: T) {
        onItem(value)
        if (!completed) {
            requestNext()
        }
    }

}
