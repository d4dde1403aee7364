package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.util.ContentRefResolver;

import app.connect.component.ConnectComponentImpl;
import io.reactivex.rxjava3.core.Observable;
import com.symerex.client.rest.data.sharedref.SharedRefDetailsResponse;
import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.internal.functions.Functions;

/**
 * Data source that loads shared ref details for a set of ids in the current regions.
 */
public final class SharedRefDetailsDataSource extends ContentDataSource {

    public final static int DEFAULT_FLAG = 0;

    public SharedRefDetailsDataSource() {
        super(Type.SHARED_REF_DETAILS, ContentRequest.class);
    }

    @Override
    public final boolean isPageable() {
        return false;
    }

    @Override
    public final Observable fetchPage(Object arg7) {
        ContentRequest v7 = (ContentRequest) arg7;
        // Dynamic sorting is sent as TRUE when it is set and as null otherwise, so the parameter
        // is left out instead of being sent as false.
        Observable v1 = ContentRefResolver.fetchSharedRefDetails(v7.ids,
                ((ConnectComponentImpl)AppManager.appDependencies).getEpgDmaManager().getRegions(), 
                v7.dynamicSorting ? Boolean.TRUE : null, false).map(response -> ((SharedRefDetailsResponse) response).shared_refs);

        androidx.media3.exoplayer.c0_2 v2 = new androidx.media3.exoplayer.c0_2(6
        );

        Observable v3 =
                new io.reactivex.rxjava3.internal.operators.observable.ObservableMap<>(v1,
        v2).flatMapIterable(list -> (java.util.List) list);

        CallbackHandler v7_1 = new CallbackHandler(0);
        
        // The whole chain subscribes on the background scheduler.
        return new io.reactivex.rxjava3.internal.operators.observable.ObservableDoOnEach<>(v3, Functions
        .emptyConsumer(), v7_1, Functions.EMPTY_ACTION, io.reactivex.rxjava3.internal.functions.Functions.EMPTY_ACTION).subscribeOn(Schedulers.io());
    }
}
