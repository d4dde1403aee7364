package capture;

import java.util.concurrent.CountDownLatch;

/**
 * Waits out a blocking call: the error, if any, goes into errors[0], and the latch opens when the
 * source ends either way.
 */
public final class ErrorCapture extends rx.Subscriber<Object> {
    public final Throwable[] errors;
    public final CountDownLatch latch;

    public ErrorCapture(Throwable[] errors, CountDownLatch latch) {
        this.errors = errors;
        this.latch = latch;
    }

    @Override
    public void onNext(Object value) {
    }

    @Override
    public void onError(Throwable error) {
        errors[0] = error;
        latch.countDown();
    }

    @Override
    public void onCompleted() {
        latch.countDown();
    }
}
