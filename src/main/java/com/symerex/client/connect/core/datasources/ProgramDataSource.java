/*
 * Loads one EPG program by id from the EPG repository and maps the single result with a mapper.
 * The result becomes an observable of at most one item. An ActionRunnable bound to this source
 * runs both on error and on completion, so the same action runs whichever way the load ends.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.auth.ActionRunnable;
import com.symerex.client.connect.core.AppManager;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.internal.functions.Functions;

public final class ProgramDataSource extends ContentDataSource {

    public ProgramDataSource() {
        super(Type.PROGRAM, String.class);
    }

    @Override
    public final boolean isPageable() {
        return false;
    }

    @Override
    public final Observable fetchPage(Object programId) {
        io.reactivex.rxjava3.core.Single observable = AppManager.mainController.getEpgRepository().
        loadProgram(((String)programId));

        androidx.media3.exoplayer.c0_2 mapper = new androidx.media3.exoplayer.c0_2(3);
        
        Observable stream = new io.reactivex.rxjava3.internal.operators.single.SingleMap<>(observable, mapper).toObservable();
        
        ActionRunnable clearLoading = new ActionRunnable(this, 2);
        // ObservableDoOnEach takes onNext, onError, onComplete and afterTerminate in that order.
        // Here onNext does nothing, onError is the runnable wrapped by actionConsumer, and
        // onComplete is the runnable itself.
        return new io.reactivex.rxjava3.internal.operators.observable.ObservableDoOnEach<>(stream, Functions.emptyConsumer(),
         Functions.actionConsumer(clearLoading), clearLoading, io.reactivex.rxjava3.internal.functions.Functions.EMPTY_ACTION);
    }
}
