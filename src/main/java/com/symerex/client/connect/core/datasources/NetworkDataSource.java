/*
 * Loads the NETWORK source in two stages, decided by whether cachedItems is empty. With no cached
 * items, fetchPage stamps the current DMA onto the request, runs an on-demand search and passes
 * its result to MultiCallback kind 1 with this source. Once items are cached and hasNext is set,
 * each call takes at most 30 of them from pageIndex onward. It fetches network details for that
 * slice and passes the response to CallbackDispatcher2 kind 1. With items cached and hasNext
 * clear, it returns an empty stream.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.MultiCallback;
import com.symerex.client.connect.core.ondemand.OnDemandRepository;
import com.symerex.client.connect.core.ondemand.SearchRequest;

import app.callback.CallbackDispatcher2;
import app.connect.component.ConnectComponentImpl;
import io.reactivex.rxjava3.internal.operators.mixed.SingleFlatMapObservable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.List;

public final class NetworkDataSource extends ContentDataSource {
    /**
     * Its emptiness alone picks the stage in fetchPage, and pageIndex is used as an item offset
     * into it.
     */
    public final ArrayList cachedItems = new ArrayList<>();

    public NetworkDataSource() {
        super(ContentDataSource.Type.NETWORK, SearchRequest.class);
    }

    @Override
    public final boolean isPageable() {
        return false;
    }

    @Override
    public final Observable fetchPage(Object o) {
        SearchRequest request = (SearchRequest) o;
        Observable stream;
        if (cachedItems.isEmpty()) {
            OnDemandRepository repository = AppManager.mainController.getOnDemandManager();
            // The DMA is written into the caller's request object, so fetching also changes that
            // request.
            request.setDma(((ConnectComponentImpl) AppManager.appDependencies).getEpgDmaManager().getDma());
            stream = repository.search(request)
                    .flatMap((io.reactivex.rxjava3.functions.Function) new MultiCallback(this, 1));
        } else if (hasNext) {
            int startIndex = this.pageIndex;
            // For example, pageIndex 30 with 45 cached items takes subList(30, 45), which is 15
            // items. A pageIndex above the list size throws IndexOutOfBoundsException. The slice
            // is a view backed by cachedItems, so the list must not change size while the slice is
            // in use.
            List batch = cachedItems.subList(startIndex, Math.min(startIndex + 30, cachedItems.size()));
            Single searchNetworkResponse =
                    AppManager.mainController.getNetworkRepository().fetchNetworks(batch);
            stream = new SingleFlatMapObservable(searchNetworkResponse, new CallbackDispatcher2(this, 1));
        } else {
            stream = io.reactivex.rxjava3.internal.operators.observable.ObservableEmpty.INSTANCE;
        }
        return stream;
    }

    @Override
    public final Object getDefaultRequest() {
        // The default request only asks for the provider networks facet; fetchPage adds the DMA.
        SearchRequest request = new SearchRequest();
        request.setListParam("facets", SearchRequest.Facet.PROVIDER_NETWORKS.value());
        return request;
    }

}
