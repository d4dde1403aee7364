package blocking;

import rx.Observer;
import rx.functions.Action1;

/** Passes items and the error of a blocking drain to the given callbacks; completion needs no action. */
public final class CallbackObserver<T> implements Observer<T> {
    private final Action1<? super T> onNext;
    private final Action1<Throwable> onError;

    public CallbackObserver(Action1<? super T> onNext, Action1<Throwable> onError) {
        this.onNext = onNext;
        this.onError = onError;
    }

    @Override
    public void onNext(T t) {
        onNext.call(t);
    }

    @Override
    public void onError(Throwable e) {
        onError.call(e);
    }

    @Override
    public void onCompleted() {
    }
}
