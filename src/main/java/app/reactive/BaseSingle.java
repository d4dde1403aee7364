package app.reactive;

import io.reactivex.rxjava3.internal.util.ExceptionHelper;

import java.util.Objects;

public abstract class BaseSingle<T> implements SingleSource<T> {

    @Override
    public final void subscribe(SingleEventObserver<? super T> observer) {
        Objects.requireNonNull(observer, "observer is null");
        try {
            subscribeActual(observer);
        } catch (NullPointerException e) { // NOPMD
            throw e;
        } catch (Throwable e) {
            io.reactivex.rxjava3.exceptions.Exceptions.throwIfFatal(e);
            NullPointerException npe = new NullPointerException("subscribeActual failed");
            npe.initCause(e);
            throw npe;
        }
    }

    public abstract void subscribeActual(SingleEventObserver<? super T> observer);

    /**
     * Blocks the calling thread until the source finishes. A null defaultValue is rejected before
     * subscribing.
     */
    public final T blockingGet(T defaultValue) {
        Objects.requireNonNull(defaultValue, "defaultValue is null");
        io.reactivex.rxjava3.internal.observers.d_2<T> observer = new io.reactivex.rxjava3.internal.observers.d_2<>();
        subscribe(observer);
        // A zero count means the outcome already arrived during subscribe, so no wait is needed.
        if (observer.getCount() != 0L) {
            try {
                observer.await();
            } catch (InterruptedException e) {
                // Cancel the upstream before rethrowing.
                observer.e = true;
                mi.b_2 upstream = observer.d;
                if (upstream != null) {
                    upstream.dispose();
                }
                throw ExceptionHelper.c(e);
            }
        }
        // A stored error is rethrown before any value is looked at.
        Throwable error = observer.c;
        if (error != null) {
            throw ExceptionHelper.c(error);
        }
        Object v = observer.b;
        // A null stored value returns defaultValue, so this method never returns null.
        return v != null ? (T) v : defaultValue;
    }
}
