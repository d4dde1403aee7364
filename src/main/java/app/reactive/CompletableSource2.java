/*
 * Callback-style source that signals its outcome to an RxJava CompletableObserver.
 */
package app.reactive;

@FunctionalInterface
public interface CompletableSource2 {
    void subscribe(io.reactivex.rxjava3.core.CompletableObserver listener);
}
