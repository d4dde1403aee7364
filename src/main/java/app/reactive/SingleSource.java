package app.reactive;

/**
 * Lambda-friendly source that accepts an observer of T or any supertype of T.
 */
@FunctionalInterface
public interface SingleSource<T> {
    void subscribe(SingleEventObserver<? super T> subscriber);
}
