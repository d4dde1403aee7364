/*
 * Adapts a Disposable to RxJava's Cancellable, so cancelling disposes the held subscription; when
 * the disposable is null, cancel does nothing.
 */
package ipcheck;

import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver;

import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.functions.Cancellable;

public final class DisposableCanceller implements Cancellable {
    public final Disposable disposable;

    public DisposableCanceller(ConsumerSingleObserver disposable) {
        this.disposable = disposable;
    }

    @Override
    public final void cancel() {
        Disposable d = this.disposable;
        if (d != null) {
            d.dispose();
        }
    }
}
