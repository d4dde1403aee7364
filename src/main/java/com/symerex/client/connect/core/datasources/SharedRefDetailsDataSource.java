/*
 * Resolves a ContentRequest's ids into shared-ref details for the EPG DMA regions. The response's
 * shared_refs are mapped with a mapper and the mapped list is flattened into single items.
 * CallbackHandler is attached as the error callback. The whole chain subscribes on the io
 * scheduler, so the fetch and mapping start off the subscriber's thread.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.util.ContentRefResolver;

import app.connect.component.ConnectComponentImpl;
import io.reactivex.rxjava3.core.Observable;
import com.symerex.client.rest.data.sharedref.SharedRefDetailsResponse;
import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.internal.functions.Functions;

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
    public final Observable fetchPage(Object requestData) {
        ContentRequest request = (ContentRequest) requestData;
        // A false dynamicSorting is passed as null rather than Boolean.FALSE.
        Observable sharedRefs = ContentRefResolver.fetchSharedRefDetails(request.ids,
                ((ConnectComponentImpl)AppManager.appDependencies).getEpgDmaManager().getRegions(), 
                request.dynamicSorting ? Boolean.TRUE : null, false).map(response -> ((SharedRefDetailsResponse) response).shared_refs);

        androidx.media3.exoplayer.c0_2 mapper = new androidx.media3.exoplayer.c0_2(6
        );

        // flatMapIterable casts each mapped value to a List, so the mapper must emit one; each
        // element then becomes its own emission.
        Observable stream =
                new io.reactivex.rxjava3.internal.operators.observable.ObservableMap<>(sharedRefs,
        mapper).flatMapIterable(list -> (java.util.List) list);

        CallbackHandler errorHandler = new CallbackHandler(0);
        
        // The slots are onNext, onError, onComplete and afterTerminate; only onError has a
        // handler.
        return new io.reactivex.rxjava3.internal.operators.observable.ObservableDoOnEach<>(stream, Functions
        .emptyConsumer(), errorHandler, Functions.EMPTY_ACTION, io.reactivex.rxjava3.internal.functions.Functions.EMPTY_ACTION).subscribeOn(Schedulers.io());
    }
}
