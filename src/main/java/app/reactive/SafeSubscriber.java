/*
 * Marker type: BaseObservable.subscribe passes these subscribers on without wrapping them.
 */
package app.reactive;

public interface SafeSubscriber<T> extends org.reactivestreams.Subscriber<T> {
}
