/*
 * Source that reports completion or failure to a ResultObserver.
 */
package app.reactive;

@FunctionalInterface
public interface SourceSubscriber {
    void subscribe(ResultObserver observer);
}
