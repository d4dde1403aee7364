/*
 * Callbacks for emitted values, completion and errors.
 */
package app.reactive;

public interface ValueObserver<T> {
    void onNext(T t);
    void onComplete();
    void onError(Throwable ex);
}
