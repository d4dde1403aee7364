/*
 * Runs a suspending function as the source of an RxJava 1 Single, launching one coroutine on
 * GlobalScope for each subscription. The result or error goes to the subscriber only while it is
 * still subscribed, and cancellation of the coroutine unsubscribes it.
 */
package com.symerex.client.util

import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.GlobalScope
import rx.Single
import rx.SingleSubscriber

class CoroutineOnSubscribe<T>(
    val context: CoroutineContext,
    val func: suspend CoroutineScope.() -> T
) : Single.OnSubscribe<T> {

    override fun call(subscriber: SingleSubscriber<in T>) {
        val job = GlobalScope.launch(context) {
            try {
                val result = func()
                if (!subscriber.isUnsubscribed) {
                    subscriber.onSuccess(result)
                }
            } catch (cancellationException: CancellationException) {
                subscriber.unsubscribe()
            } catch (t: Throwable) {
                if (!subscriber.isUnsubscribed) {
                    subscriber.onError(t)
                }
            }
        }
        // Adding the Job as a JobSubscription lets unsubscribing cancel the coroutine.
        subscriber.add(JobSubscription(job))
    }
}
