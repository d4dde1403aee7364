/*
 * Fetches details for a single VOD id. The id is wrapped in a one-item list inside a
 * SearchHistoryRepository, sent through the on-demand manager's fetchOnDemand, and each response
 * is mapped by a MultiCallback bound to this source.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.MultiCallback;

import app.search2.SearchHistoryRepository;
import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;

public final class VodDataSource extends ContentDataSource {

    public VodDataSource() {
        super(Type.VOD, String.class);
    }

    @Override
    public final boolean isPageable() {
        return false;
    }

    @Override
    public final Observable fetchPage(Object vodId) {
        ArrayList ids = new ArrayList<>();
        ids.add(((String)vodId));

        SearchHistoryRepository request
                = new SearchHistoryRepository(ids);
        
        return AppManager.mainController.getOnDemandManager().fetchOnDemand(request).
                map(new MultiCallback(this, 2));
    }
}
