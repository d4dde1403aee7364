/*
 * Pageable recommendation source for the active profile. fetchPage defers to ContentTaskSupplier
 * code 0, which chooses the enhanced or guide API path at subscription time, and maps each result
 * with CallbackHandler. fetchRecommendations defers to a SourceSupplier, so neither method does
 * work until subscribed.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.auth.AuthController;
import com.symerex.client.rest.data.RecommendationsResponse;

import io.reactivex.rxjava3.core.Observable;

public final class ProfileRecommendationDataSource extends RecommendationsDataSource {

    public final AuthController authController;

    public ProfileRecommendationDataSource(AuthController authController) {
        super(Type.PROFILE_RECOMMENDATION);
        this.authController = authController;
    }


    @Override
    public final boolean isPageable() {
        return true;
    }

    @Override
    public final Observable fetchPage(RecommendationRequest requestData) {
        RecommendationRequest request = (RecommendationRequest) requestData;
        // Because of the defer, the page-size check and profile lookup in the supplier use the
        // values present at subscription, not at this call.
        return new io.reactivex.rxjava3.internal.operators.observable.ObservableMap<>(
            new io.reactivex.rxjava3.internal.operators.observable.ObservableDefer<>(new ContentTaskSupplier(0,this, request)),
            new CallbackHandler(3)
        );
    }

    @Override
    public final Observable<RecommendationsResponse> fetchRecommendations
            (RecommendationRequest request) {
        return new io.reactivex.rxjava3.internal.operators.observable.ObservableDefer(new SourceSupplier(this, request, 1));
    }


}
