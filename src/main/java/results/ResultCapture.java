package results;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Waits out a blocking Single: its value goes into result or its error into failure, then the
 * latch opens.
 */
public final class ResultCapture extends rx.SingleSubscriber<Object> {
    public final AtomicReference result;
    public final CountDownLatch latch;
    public final AtomicReference failure;

    public ResultCapture(AtomicReference result, CountDownLatch latch, AtomicReference failure) {
        this.result = result;
        this.latch = latch;
        this.failure = failure;
    }

    @Override
    public void onSuccess(Object value) {
        result.set(value);
        latch.countDown();
    }

    @Override
    public void onError(Throwable error) {
        failure.set(error);
        latch.countDown();
    }
}
