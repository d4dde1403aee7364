/*
 * Observer with callbacks for a disposable, a single value, completion and errors.
 */
package app.reactive;

public interface SingleEventObserver<T> {
    void onSubscribe(io.reactivex.rxjava3.disposables.Disposable disposable);
    void onComplete();
    void onError(Throwable throwable);
    void onSuccess(T value);
}
