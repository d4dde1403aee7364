package app.util.blocking;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import rx.SingleSubscriber;

/**
 * Subscriber that reads one element from source, no matter what it is or if it is error.
 */
public final class SingleResultAwaiter extends SingleSubscriber<Object> {

    public final AtomicReference result;
    public final CountDownLatch latch;
    public final AtomicReference error;

    /**
     * Instantiates new subscriber for single source element usage.
     *
     * @param result Reference for read element
     * @param latch  Latch count down latch instance for unlocking the caller thread
     * @param error  Reference for caught exception
     */
    public SingleResultAwaiter(AtomicReference result, CountDownLatch latch, AtomicReference error) {
        super();

        this.result = result;
        this.latch = latch;
        this.error = error;
    }

    @Override
    public final void onError(Throwable t) {
        // The error is stored before the count down, so a thread released by the latch reads it
        // already set.
        error.set(t);
        latch.countDown();
    }

    @Override
    public final void onSuccess(Object element) {
        // The element is stored before the count down for the same reason; a null element leaves
        // result null and error unset.
        result.set(element);
        latch.countDown();
    }
}
