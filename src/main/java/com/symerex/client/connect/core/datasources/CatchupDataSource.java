/*
 * Non-pageable catchup source that takes a SearchWindow and hands it to a SwitchCallable inside a
 * defer. Nothing runs until the returned observable is subscribed, and the callable runs again for
 * each subscriber.
 */
package com.symerex.client.connect.core.datasources;

import io.reactivex.rxjava3.core.Observable;

public final class CatchupDataSource extends ContentDataSource {
    
    public CatchupDataSource() {
        super(Type.CATCHUP, SearchWindow.class);
    }

    @Override
    public final boolean isPageable() {
        return false;
    }

    @Override
    public final Observable fetchPage(Object requestData) {
        SearchWindow searchWindow = (SearchWindow) requestData;
        return new io.reactivex.rxjava3.internal.operators.observable.ObservableDefer(
                new SwitchCallable(0,this,searchWindow));
    }
}
