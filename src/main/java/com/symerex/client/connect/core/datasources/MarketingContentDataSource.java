/*
 * A non-pageable source of the MARKETING type. fetchPage ignores its request, loads the
 * "marketing-tiles" tile list from the search repository, flat-maps it through DispatchAdapter and
 * maps each result through c0_2.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.AppManager;
import app.connect.component.ConnectComponentImpl;
import app.localization.LocalizedStrings;
import io.reactivex.rxjava3.core.Observable;

public final class MarketingContentDataSource extends ContentDataSource {
    public final LocalizedStrings marketingService;

    public MarketingContentDataSource(LocalizedStrings localizedStrings) {
        // A null dataClass lets load accept any request object.
        super(Type.MARKETING, null);
        this.marketingService = localizedStrings;
    }

    @Override
    public final boolean isPageable() {
        return false;
    }

    @Override
    public final Observable<ContentData> fetchPage(Object requestData) {
        Observable obs = ((ConnectComponentImpl) AppManager.appDependencies).getSearchRepository().getTileList("marketing-tiles").flatMap((io.reactivex.rxjava3.functions.Function) new DispatchAdapter(this, 2));
        androidx.media3.exoplayer.c0_2 callbackDispatcher = new androidx.media3.exoplayer.c0_2(2);
        return new io.reactivex.rxjava3.internal.operators.observable.ObservableMap<>(obs, callbackDispatcher);
    }
}
