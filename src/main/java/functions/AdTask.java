package functions;

import io.reactivex.rxjava3.functions.Action;

/**
 * A deferred piece of work with no argument and no result. It is an Rx Action, so it can also be
 * handed to a Completable; dialog buttons, retries and fallbacks hold one and run it when their
 * moment comes.
 */
public interface AdTask extends Action {
    @Override
    void run();
}
