/*
 * Subclasses supply the total count and a Completable load. onCountChanged starts that load when
 * the position is in range, and the loading flag blocks a second load until the first completes,
 * fails or is disposed. Results are observed on the Android main thread, where the flag is
 * cleared.
 */
package com.symerex.client.connect.core.util;

import com.symerex.client.connect.core.datasources.ActionHandler;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.observers.CallbackCompletableObserver;

/** Starts a load once the position reaches two thirds of the total count. */
public abstract class PagingTrigger {
    public static final int NO_PAGE = 0;

    public CallbackCompletableObserver disposable;
    /**
     * True from the start of a load until it completes, errors or is disposed.
     */
    public boolean loading;

    /**
     * Cancels any running load and resets the flag so the next call can start a new one; does
     * nothing while disposable is null.
     */
    public final void dispose() {
        if (disposable != null) {
            DisposableHelper.dispose(disposable);
            disposable = null;
            loading = false;
        }
    }

    /** @param selectedPage Current position: starts a load if within the threshold and none is running */
    final public void onCountChanged(final Integer selectedPage) {
        if (isWithinThreshold(selectedPage) && !loading) {
            loading = true;
            // ActionHandler(5) receives errors after doOnError has already reset the flag.
            disposable = (CallbackCompletableObserver) createLoadRequest()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(e -> loading = false)
                    .subscribe(
                        ()                      -> loading = false,
                        new ActionHandler(5)
                    );
        }
    }

    public abstract int getTotalCount();
    public abstract Completable createLoadRequest();

    public boolean isWithinThreshold(final Integer selectedPage) {
        // Integer division: with 30 items the threshold is 20, so page 19 does not trigger and 20
        // does; page 0 or below always triggers, and a total of 0 makes every page trigger. A null
        // page throws on unboxing.
        return selectedPage <= NO_PAGE || selectedPage >= ((getTotalCount() * 2) / 3);
    }
}
