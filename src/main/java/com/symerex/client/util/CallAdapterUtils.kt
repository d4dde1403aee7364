/*
 * Bridges Kotlin coroutines with RxJava 1 and RxJava 3 Singles, and gives blocking ways to wait
 * for them. runInEmitter and rxSingle launch a coroutine on GlobalScope and link its Job to the
 * subscriber, so disposal cancels the coroutine. awaitSingle, runBlocking and awaitCompletable
 * subscribe, block the caller on a one-count latch, wrap stream errors in ExecutionException and
 * rethrow InterruptedException. runOnPoolBlocking hands a block to a lazily built cached pool and
 * waits on a lock condition without reacting to interrupts.
 */
package com.symerex.client.util

import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver
import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicReference
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.GlobalScope
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import rx.Single

/**
 * Built on first use; the cached pool makes new threads through UninterruptableThreadFactory when
 * none are idle.
 */
private val uninterruptableThreadPoolExecutor: ExecutorService by lazy {
    Executors.newCachedThreadPool(UninterruptableThreadFactory())
}

fun <T : Any> runInEmitter(
    context: CoroutineContext,
    func: suspend CoroutineScope.() -> T,
    emitter: SingleEmitter<T>
) {
    // Assigned only after launch returns, and the coroutine may already be running by then, so the
    // cancellation handler reads it with ?. and skips dispose while it is still null.
    var disposable: Disposable? = null
    val job = GlobalScope.launch(context) {
        try {
            val result = func()
            // A result that arrives after the emitter was disposed is dropped rather than
            // delivered.
            if (!emitter.isDisposed) {
                emitter.onSuccess(result)
            }
        } catch (cancellationException: CancellationException) {
            if (!emitter.isDisposed) {
                disposable?.dispose()
            }
        } catch (t: Throwable) {
            if (!emitter.isDisposed) {
                emitter.onError(t)
            }
        }
    }

    disposable = JobDisposable(job)
    // Disposing the emitter now cancels the job.
    emitter.setDisposable(disposable)
}

fun <T : Any> io.reactivex.rxjava3.core.Single<T>.awaitSingle(): T {
    // The latch's countDown and await make the result and exception fields written on the callback
    // thread visible to this thread.
    val latch = CountDownLatch(1)
    var result: T? = null
    var exception: Throwable? = null

    val observer = ConsumerSingleObserver<T>(Consumer {
        result = it
        latch.countDown()
    }, Consumer {
        exception = it
        latch.countDown()
    })
    this.subscribe(observer)

    try {
        latch.await()
    } catch (e: InterruptedException) {
        // On interrupt the subscription is dropped and the interrupt flag is set again before
        // InterruptedException is thrown to the caller.
        observer.dispose()
        exception = e
    }

    when (val realException = exception) {
        is InterruptedException -> {
            Thread.currentThread().interrupt()
            throw realException
        }
    }

    // Failure example: the Single errors with E, so result stays null and this throws
    // ExecutionException(E).
    return result ?: throw ExecutionException(exception ?: Throwable("null returned"))
}

/**
 * Same as awaitSingle for RxJava 1 Singles, but T may be nullable, so a successful null value is
 * reported as ExecutionException wrapping "null returned".
 */
fun <T> Single<T>.runBlocking(): T {
    val latch = CountDownLatch(1)
    var result: T? = null
    var exception: Throwable? = null

    val subscription = this.subscribe({ result = it; latch.countDown() }) { exception = it; latch.countDown() }

    try {
        latch.await()
    } catch (e: InterruptedException) {
        subscription.unsubscribe()
        exception = e
    }

    when (val realException = exception) {
        is InterruptedException -> {
            Thread.currentThread().interrupt()
            throw realException
        }
    }

    return result ?: throw ExecutionException(exception ?: Throwable("null returned"))
}

fun Completable.awaitCompletable() {
    val latch = CountDownLatch(1)
    var exception: Throwable? = null

    val disposable = this.subscribe({ latch.countDown() }, Consumer {
        exception = it
        latch.countDown()
    })

    try {
        latch.await()
    } catch (e: InterruptedException) {
        disposable.dispose()
        exception = e
    }

    // Unlike the two Single waits, an interrupt here is rethrown without setting the thread's
    // interrupt flag again, and normal completion simply returns.
    when (val realException = exception) {
        is InterruptedException -> throw realException
        is Throwable -> throw ExecutionException(realException)
    }
}

// Runs the block on a pool thread and waits for it without reacting to interrupts.
fun <T> runOnPoolBlocking(block: () -> T): T {
    // The caller holds this lock while submitting, and the pool task must take the same lock
    // before it runs, so it cannot signal until awaitUninterruptibly has released the lock and is
    // waiting.
    val fromLock = ReentrantLock()
    val signaler = fromLock.newCondition()
    fromLock.withLock {
        // Holds at most one value, added only if the block returns normally.
        val resultContainer = LinkedHashSet<T>()
        val throwable = AtomicReference<Throwable?>()

        uninterruptableThreadPoolExecutor.execute(LockedBlockingTask(fromLock, block, resultContainer, throwable, signaler))
        signaler.awaitUninterruptibly()

        // An InterruptedException from the block only sets this thread's interrupt flag; any other
        // throwable is rethrown unwrapped.
        throwable.get()?.let {
            when (it) {
                is InterruptedException -> {
                    Thread.currentThread().interrupt()
                }
                else -> {
                    throw it
                }
            }
        }

        return resultContainer.first()
    }
}

fun <T> rxSingle(func: suspend CoroutineScope.() -> T): Single<T> {
    // Each subscription launches a new coroutine on Dispatchers.Default, and adding
    // EmptyCoroutineContext leaves that context unchanged.
    return Single.create(CoroutineOnSubscribe(EmptyCoroutineContext + Dispatchers.Default, func))
}
