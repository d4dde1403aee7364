/*
 * Lists the recordable showings among a content item's shared assets, and the constructor demands
 * at least one child. fetchDetails keeps children that can be recorded and are not yet recorded,
 * then sorts them by start time and then channel. It emits them again one by one in that order,
 * filters them through LocationChainFunc and passes each to DispatchAdapter.
 */
package com.symerex.client.connect.core.models;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.DispatchAdapter;
import com.symerex.client.connect.core.location.LocationChainFunc;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import rx.internal.util.UtilityFunctions;

public final class SharedAssetsModel extends AssetsModelBase {

    public final ContentData content;
    public final HashMap<String, List<ProgramData>> programsByChannel
    = new HashMap<>();

    public SharedAssetsModel(ContentData content) {
        // A null content, or one with no children, throws IllegalArgumentException.
        if (content == null || StringUtils.hasNoItems(content.getChildren())) {
            throw new IllegalArgumentException("ContentData must contain shared assets.");
        }
        this.content = content;
    }

    @Override
    public rx.Observable<ContentData> fetchDetails() {
        rx.Observable getChildren = rx.Observable.from(content.getChildren())
                .filter(new ProgramRecordableFilter());
        StartTimeComparator startTimeComparator = new StartTimeComparator();
        rx.Observable sortedChildren = getChildren.toSortedList(startTimeComparator);
        // The identity function flattens the sorted list back into single items, keeping the
        // sorted order.
        rx.Observable extractLast = sortedChildren.flatMapIterable(UtilityFunctions.identity());
        DispatchAdapter mergeAllResults
                = new DispatchAdapter(this, 2);
        return extractLast.filter(
                new LocationChainFunc(this, 3))
                .doOnNext(mergeAllResults);
    }

    public static final int DEFAULT_PAGE = 0;

}
