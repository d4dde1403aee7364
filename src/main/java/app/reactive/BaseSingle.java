/*
 * Base for single-value sources consumed through MaybeObserver. subscribe null-checks the observer
 * and calls subscribeActual, turning any non-fatal failure into a NullPointerException that
 * carries the cause. blockingGet subscribes a BlockingMultiObserver and waits on the calling
 * thread for the outcome.
 */
package app.reactive;

import java.util.Objects;

public abstract class BaseSingle<T> implements SingleSource<T> {

    @Override
    public final void subscribe(io.reactivex.rxjava3.core.MaybeObserver<? super T> observer) {
        Objects.requireNonNull(observer, "observer is null");
        try {
            subscribeActual(observer);
        } catch (NullPointerException e) { // NOPMD
            throw e;
        } catch (Throwable e) {
            // Unlike BaseObservable, the failure is not passed to RxJavaPlugins.onError; it only
            // travels on as the cause.
            io.reactivex.rxjava3.exceptions.Exceptions.throwIfFatal(e);
            NullPointerException npe = new NullPointerException("subscribeActual failed");
            npe.initCause(e);
            throw npe;
        }
    }

    public abstract void subscribeActual(io.reactivex.rxjava3.core.MaybeObserver<? super T> observer);

    public final T blockingGet(T defaultValue) {
        Objects.requireNonNull(defaultValue, "defaultValue is null");
        io.reactivex.rxjava3.internal.observers.BlockingMultiObserver<T> observer = new io.reactivex.rxjava3.internal.observers.BlockingMultiObserver<>();
        subscribe(observer);
        // Waits for the outcome; a stored error is rethrown and a null value returns defaultValue.
        return observer.blockingGet(defaultValue);
    }
}
