/*
 * Base for Reactive Streams publishers whose subclasses supply subscribeActual. subscribe wraps
 * every subscriber in RxJava's StrictSubscriber unless it already implements SafeSubscriber, then
 * hands it to subscribeSafely, which null-checks it and guards the call. Any failure from
 * subscribeActual reaches the caller only as a NullPointerException.
 */
package app.reactive;

import io.reactivex.rxjava3.internal.subscribers.StrictSubscriber;

import java.util.Objects;

public abstract class BaseObservable<T> implements org.reactivestreams.Publisher<T> {

    // Buffer size, overridable with the rx3.buffer-size system property.
    public static final int bufferSize;
    static {
        int defaultSize = 128;
        // Integer.getInteger falls back to 128 when the property is unset or not a number, and
        // Math.max keeps the result at least 1, so a value of -5 becomes 1.
        bufferSize = Math.max(1, Integer.getInteger(
                "rx3.buffer-size",
                defaultSize)
        );
    }

    public abstract void subscribeActual(org.reactivestreams.Subscriber<? super T> subscriber);

    public final void subscribeSafely(org.reactivestreams.Subscriber<? super T> subscriber) {
        Objects.requireNonNull(subscriber, "subscriber is null");
        try {
            subscribeActual(subscriber);
        } catch (NullPointerException e) { // NOPMD
            throw e;
        } catch (Throwable e) {
            // Fatal errors such as VirtualMachineError are rethrown unchanged. Any other failure
            // is reported to RxJavaPlugins.onError and then thrown again as a NullPointerException
            // whose cause is the original error.
            io.reactivex.rxjava3.exceptions.Exceptions.throwIfFatal(e);
            NullPointerException ex = new NullPointerException("Actually not, but can't throw other exceptions due to RS");
            ex.initCause(e);
            io.reactivex.rxjava3.plugins.RxJavaPlugins.onError(e);
            throw ex;
        }
    }

    public final void subscribe(org.reactivestreams.Subscriber<? super T> subscriber) {
        // A null subscriber fails this instanceof test and is then rejected by the null check in
        // the else branch.
        if (subscriber instanceof SafeSubscriber) {
            subscribeSafely((SafeSubscriber<? super T>) subscriber);
        } else {
            Objects.requireNonNull(subscriber, "subscriber is null");
            subscribeSafely(new StrictSubscriber<>(subscriber));
        }
    }
}
