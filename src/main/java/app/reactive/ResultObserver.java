package app.reactive;

/**
 * Observer for a source that only completes or fails, with no values.
 */
public interface ResultObserver {
    void onSubscribe(qa.a_2 cancellation);
    void onComplete();
    void onError(Throwable e);
}
