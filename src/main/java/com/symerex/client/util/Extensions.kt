package com.symerex.client.util

import android.util.Log
import com.symerex.client.rest.data.MediaData
import io.reactivex.rxjava3.core.Single as Single3
import kotlinx.coroutines.CoroutineScope
import io.reactivex.rxjava3.core.Completable
import org.json.JSONArray
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException

fun CharSequence?.hasText(): Boolean = StringUtils.hasText(this)

fun CharSequence?.isBlank(): Boolean = StringUtils.isBlank(this)

fun Collection<*>?.hasItems(): Boolean = StringUtils.hasItems(this)

fun List<MediaData>?.hasMedia(): Boolean = StringUtils.hasItems(this)

fun stackTraceString(t: Throwable): String = Log.getStackTraceString(t)

/** The array's items in order. */
fun JSONArray.asIterable(): Iterable<Any?> = (0 until length()).map { opt(it) }

/**
 * Waits for the first item (or the value of a Single). An error comes out as ExecutionException
 * with the error as cause, as in [awaitSingle].
 */
fun <T> rx.Observable<T>.awaitFirst(): T {
    val latch = CountDownLatch(1)
    var result: T? = null
    var exception: Throwable? = null
    val subscription = first().subscribe({
        result = it
        latch.countDown()
    }, {
        exception = it
        latch.countDown()
    })
    try {
        latch.await()
    } catch (e: InterruptedException) {
        subscription.unsubscribe()
        Thread.currentThread().interrupt()
        throw e
    }
    return result ?: throw ExecutionException(exception ?: Throwable("null returned"))
}

fun <T> rx.Single<T>.awaitFirst(): T = toObservable().awaitFirst()

/** Blocks for the value of the Single; errors are thrown as they are. */
fun <T> blockingGet(single: rx.Single<T>): T = single.toBlocking().value()

fun blockingAwait(completable: Completable) = completable.awaitCompletable()

/** Runs an API Single on the calling thread and returns its value. */
fun <T> executeCall(call: rx.Single<T>): T = call.toBlocking().value()

/** A Single that runs the API call on subscription. */
fun <T : Any> singleFromApiCall(call: () -> T): Single3<T> = Single3.fromCallable(call)

/** An Observable that runs the suspending function on each subscription and emits its result. */
fun <T> rxObservable(func: suspend CoroutineScope.() -> T): rx.Observable<T> = rxSingle(func).toObservable()
