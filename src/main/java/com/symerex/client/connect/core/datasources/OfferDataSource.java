/*
 * Builds an offer list from VendingManager's offers without a server search. Each offer collection
 * is mapped through a TileResponseMapper and filtered by AvailabilityFilter against the
 * OfferQuery. The result is sorted as a whole, re-emitted one item at a time and mapped by
 * ActionHandler. Once hasNext is false, it returns an empty stream.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.connect.core.util.CreatedTimeComparator;
import com.symerex.client.connect.core.util.DisplayPositionComparator;
import com.symerex.client.util.StringUtils;
import com.symerex.client.vending.VendingManager;

import io.reactivex.rxjava3.core.Observable;
import app.aggregator.TileResponseMapper;

public final class OfferDataSource extends ContentDataSource {

    public final VendingManager vendingManager;

    public OfferDataSource() {
        super(Type.OFFER, OfferQuery.class);
        this.vendingManager = VendingManager.getInstance();
    }

    @Override
    public final boolean isPageable() {
        return false;
    }

    @Override
    public final Observable fetchPage(Object arg7) {
        OfferQuery v7 = (OfferQuery) arg7;
        Observable v0_3;
        if (!this.hasNext) {
            v0_3 = io.reactivex.rxjava3.internal.operators.observable.ObservableEmpty.INSTANCE;
        } else {

            // Each filter flag comes from StringUtils.isNotEmpty on the matching list; when a flag
            // is false, AvailabilityFilter never reads that list.
            boolean v1 = StringUtils.isNotEmpty(v7.purchaseTypes);
            boolean v3 = StringUtils.isNotEmpty(v7.statuses);
            boolean v4 = StringUtils.isNotEmpty(v7.catalogNames);

            int v0_1 = ClientUtils.ZERO;

            // Both comparators go to SortOrderComparator, which picks one per comparison from the
            // query's sortOrder.
            CreatedTimeComparator v5 = new CreatedTimeComparator();
            DisplayPositionComparator v6 = new DisplayPositionComparator();

            v0_3 = Observable.just(this.vendingManager.getAllOffers().values()).flatMap((io.reactivex.rxjava3.functions.Function) new TileResponseMapper(this,  1));
            AvailabilityFilter v2 = new AvailabilityFilter(v4, v7.catalogNames, v1, v7.purchaseTypes, v3,
                    v7.statuses);

            // toSortedList waits for the whole filtered stream to finish before emitting anything.
            // flatMapIterable with identity then turns the sorted list back into single items.
            v0_3 
            = new io.reactivex.rxjava3.internal.operators.observable.ObservableFilter<>(v0_3, v2).
            toSortedList(new SortOrderComparator(v7, v5, v6)).toObservable().
            flatMapIterable(io.reactivex.rxjava3.internal.functions.Functions.identity());

            v0_3 = new io.reactivex.rxjava3.internal.operators.observable.ObservableMap<>(v0_3, new ActionHandler(0));
        }

        return v0_3;
    }
}
