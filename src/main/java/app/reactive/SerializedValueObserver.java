/*
 * ValueObserver that can also return a serialized form of itself.
 */
package app.reactive;

public interface SerializedValueObserver<T> extends ValueObserver<T> {
    SerializedValueObserver<T> serialize();
}
