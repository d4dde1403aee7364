/*
 * Source that pushes values to a SerializedValueObserver when subscribed.
 */
package app.reactive;

@FunctionalInterface
public interface ObservableSource<T> {
    void subscribe(SerializedValueObserver<T> subscriber);
}
