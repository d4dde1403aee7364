/*
 * Single-value source whose subscribers are RxJava MaybeObserver instances.
 */
package app.reactive;

@FunctionalInterface
public interface SingleSource<T> {
    void subscribe(io.reactivex.rxjava3.core.MaybeObserver<? super T> subscriber);
}
