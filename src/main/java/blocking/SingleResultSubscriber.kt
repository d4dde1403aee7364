package blocking

import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference

/**
 * Stores a Single's value or error and releases the latch a blocking caller waits on.
 */
class SingleResultSubscriber<T>(
    val result: AtomicReference<Any?>,
    val latch: CountDownLatch,
    val error: AtomicReference<Any?>
) : rx.SingleSubscriber<T>() {
    override fun onSuccess(value: T) {
        result.set(value)
        latch.countDown()
    }

    override fun onError(e: Throwable) {
        error.set(e)
        latch.countDown()
    }
}
