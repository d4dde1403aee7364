/*
 * Loads related content for the RELATED_CONTENT source in one of two ways, chosen by
 * ClientUtils.supportsEnhancedRecommendations(). When it is supported, the source is pageable and
 * fetchPage goes through the inherited loadRecommendations, while fetchRecommendations supplies
 * the guide API call for the active profile and user. Otherwise fetchPage builds a SearchRequest
 * from the request's rangeKey and queryString. It calls the related-content endpoint through the
 * on-demand repository and flat-maps the result through DispatchingListener and
 * CallbackDispatcher2. isPageable and fetchPage read the same flag, so they agree as long as it
 * does not change between calls.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.auth.AuthController;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.MultiCallback;
import com.symerex.client.connect.core.ondemand.OnDemandRepository;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.rest.data.RecommendationsResponse;
import com.symerex.client.util.StringUtils;

import app.connect.component.ConnectComponentImpl;
import io.reactivex.rxjava3.core.Observable;

public final class RelatedContentDataSource extends RecommendationsDataSource {
    /**
     * Supplies the user id for fetchRecommendations.
     */
    public final AuthController authController;

    public RelatedContentDataSource(AuthController authController) {
        super(ContentDataSource.Type.RELATED_CONTENT);
        this.authController = authController;
    }

    @Override
    public final boolean isPageable() {
        // Uses the same flag as the branch in fetchPage, so paging is reported only for the
        // enhanced path.
        return ClientUtils.supportsEnhancedRecommendations();
    }

    @Override
    public final int getPageLength() {
        // pageSize is inherited; the fallback search also uses it as its range length.
        return pageSize;
    }

    @Override
    public final RecommendationRequest getDefaultRequest() {
        return new RecommendationRequest();
    }

    @Override
    public final Observable fetchPage(RecommendationRequest o) {
        RecommendationRequest request = (RecommendationRequest) o;
        Observable relatedContentStream;
        if (ClientUtils.supportsEnhancedRecommendations()) {
            if (ClientUtils.isUserOutOfHome()) {
                // The flag is only added when the user is out of home, so its value here is always
                // "true".
                request.putParam("is_out_of_home_enabled", Boolean.toString(ClientUtils.isUserOutOfHome()), false);
            }
            relatedContentStream = loadRecommendations(request);
        } else {
            SearchRequest searchRequest = null;
            // Both rangeKey and queryString must be non-null. Otherwise the result is an empty
            // stream rather than an error.
            if (request.rangeKey != null && request.queryString != null) {
                searchRequest = new SearchRequest();
                searchRequest.putParam("ref_id", request.rangeKey, false);
                searchRequest.setListParam("ref_types", request.queryString);
                // recommendation_type comes from the raw params map and is cast to String, so a
                // value of another type fails here.
                searchRequest.putParam("recommendation_type", (String) request.params.get("recommendation_type"), false);
                // The page length is the request's count; the related list is one page, from the
                // first hit (the response's paging reads the offset).
                searchRequest.setRange(0, pageSize);
                searchRequest.prepare();
            }
            if (searchRequest == null) {
                relatedContentStream = io.reactivex.rxjava3.internal.operators.observable.ObservableEmpty.INSTANCE;
            } else {
                OnDemandRepository repository = AppManager.mainController.getOnDemandManager();
                // Empty strings get past the null check above but fail here. For example, a
                // rangeKey of "" makes ref_id empty, and the stream becomes an
                // IllegalArgumentException error. RxJavaInterop converts the RxJava 1 call, and
                // DispatchingListener kind 1 gets the repository and search request.
                // CallbackDispatcher2 kind 2 then maps each successful result for this source.
                relatedContentStream = (!StringUtils.isNullOrEmpty(searchRequest.getParam("ref_id"))
                        && !StringUtils.isNullOrEmpty(searchRequest.getParam("ref_types"))
                        ? hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(repository.guideApi.getRelatedContent(searchRequest.getParam("ref_types"),
                                searchRequest.getParam("ref_id"), searchRequest.getParam("recommendation_type"),
                                searchRequest.getParam("facets"), searchRequest.getCount().intValue(),
                                searchRequest.getParam("regions"))).flatMap(new com.symerex.client.connect.core.DispatchingListener(1, repository, searchRequest))
                        : Observable.error(new IllegalArgumentException("Request parameters are invalid")))
                        .flatMap(new app.callback.CallbackDispatcher2(this, 2));
            }
        }
        return relatedContentStream;
    }

    /**
     * The ref type is "series" when contentType equals that ignoring case, and "shared_ref"
     * otherwise, joined with the recommendation type. So contentType "SERIES" with
     * recommendationType "similar" gives "series|similar", and a null contentType gives
     * "shared_ref|similar". The arguments are, in order: active profile id, that ref type, user
     * id, and the request's params.
     */
    @Override
    public final Observable<RecommendationsResponse> fetchRecommendations(RecommendationRequest request) {
        return hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(AppManager.mainController.getGuideApi().getRelatedContent(
                ((ConnectComponentImpl) AppManager.appDependencies).getProfileManager().getActiveProfileId(),
                ("series".equalsIgnoreCase(request.contentType) ? "series" : "shared_ref") + "|" + request.recommendationType,
                authController.getUserId(),
                request.params));
    }
}
