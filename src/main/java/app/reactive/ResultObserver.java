/*
 * Observer for outcomes that carry no value: a disposable, completion or error.
 */
package app.reactive;

public interface ResultObserver {
    void onSubscribe(io.reactivex.rxjava3.disposables.Disposable cancellation);
    void onComplete();
    void onError(Throwable e);
}
