/*
 * Turns an AggregatorRequest into a stream of content, choosing the path by request type and using
 * the search repository held by the app dependencies. A TILE_BY_ID request fetches one tile,
 * clears hasNext, and maps each emitted tile to content data through MappingFunction kind 0.
 * FEATURED and TILE_BY_NAME requests gather every featured tile into one list and pass it to
 * DataSourceDispatcher kind 0, together with this source, the type and the request. TILE_LIST
 * throws at once, any other type yields an error stream, and the source never pages.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.Constants;
import com.symerex.client.connect.core.aggregator.rest.AggregatorRequest;
import com.symerex.client.connect.core.ui.alert.SimpleException;

import app.connect.component.ConnectComponentImpl;
import io.reactivex.rxjava3.internal.operators.mixed.SingleFlatMapObservable;
import io.reactivex.rxjava3.core.Observable;

public final class AggregatorListDataSource extends ContentDataSource {
    public AggregatorListDataSource() {
        super(ContentDataSource.Type.AGGREGATOR_LIST, AggregatorRequest.class);
    }

    @Override
    public final Observable fetchPage(Object o) {
        AggregatorRequest request = (AggregatorRequest) o;
        Constants.AggregatorRequestType requestType = request.getRequestType();
        Observable result;
        if (requestType == Constants.AggregatorRequestType.TILE_BY_ID) {
            // One tile is the whole answer, so the inherited hasNext flag is cleared before the
            // stream is built.
            hasNext = false;
            String id = request.getTileIdentifier();
            Observable tiles = ((ConnectComponentImpl) AppManager.appDependencies).getSearchRepository().getTile2(id)
                    .flatMap((io.reactivex.rxjava3.functions.Function) new androidx.media3.exoplayer.c0_2(0));
            result = new io.reactivex.rxjava3.internal.operators.observable.ObservableMap<>(tiles, new MappingFunction(0));
        } else {
            if (requestType == Constants.AggregatorRequestType.TILE_LIST) {
                // TILE_LIST is thrown synchronously from fetchPage. The unknown-type case below is
                // different: it only shows up when the returned stream is subscribed.
                throw new IllegalArgumentException("Arbitrary TILE LIST Unsupported. Currently only mobile featured screen is supported.");
            }
            if (requestType != Constants.AggregatorRequestType.FEATURED
                    && requestType != Constants.AggregatorRequestType.TILE_BY_NAME) {
                // A null request type matches none of the comparisons and also ends up here.
                result = Observable.error(new SimpleException("RequestData does not have correct type!"));
            } else {
                // toList waits for every featured tile, so the dispatcher gets one complete list.
                // The cast relies on toList returning this operator class.
                io.reactivex.rxjava3.internal.operators.observable.ObservableToListSingle source =
                        (io.reactivex.rxjava3.internal.operators.observable.ObservableToListSingle) ((ConnectComponentImpl) AppManager.appDependencies).getSearchRepository().getFeaturedTiles().toList();
                result = new SingleFlatMapObservable(source, new DataSourceDispatcher(0, this, requestType, request));
            }
        }
        return result;
    }

    @Override
    public final boolean isPageable() {
        return false;
    }

}
