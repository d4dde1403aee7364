/*
 * Declares a Retrofit service for guide listings, program and series metadata, search,
 * recommendations, persons and cloud recordings. Each URL constant is a compile-time concatenation
 * of a versioned host prefix, a product-version placeholder, an optional provider segment and a
 * JSON resource, which is why the annotations can use them. Retrofit builds the implementation
 * from this interface: method annotations pick the verb and URL, and parameter annotations place
 * each argument into a header, path segment, query string or request body. Methods returning Call
 * send nothing until executed or enqueued, while Observable and Single methods need an RxJava call
 * adapter on the Retrofit instance and send the request when subscribed.
 */
package com.symerex.client.rest;

import com.symerex.client.rest.data.CancelSeriesRecordingResponse;
import com.symerex.client.rest.data.CreateSeriesRecording;
import com.symerex.client.rest.data.NetworkResponse;
import com.symerex.client.rest.data.PersonsRoot;
import com.symerex.client.rest.data.ProgramResponse;
import com.symerex.client.rest.data.RecommendationsResponse;
import com.symerex.client.rest.data.Recording;
import com.symerex.client.rest.data.RecordingInput;
import com.symerex.client.rest.data.RecordingMaster;
import com.symerex.client.rest.data.RecordingUsageSummary;
import com.symerex.client.rest.data.RecordingsResponse;
import com.symerex.client.rest.data.RecordingsSummaryResponse;
import com.symerex.client.rest.data.SearchDetailsResponse;
import com.symerex.client.rest.data.SearchResponse;
import com.symerex.client.rest.data.SearchSuggestionResponse;
import com.symerex.client.rest.data.SeriesData;
import com.symerex.client.rest.data.SeriesRecordingDetailsResponse;
import com.symerex.client.rest.data.SeriesRecordingResponse;
import com.symerex.client.rest.data.SeriesResponse;
import com.symerex.client.rest.data.UpdateSeriesRecording;
import com.symerex.client.rest.data.VideoOnDemandResponse;
import com.symerex.client.rest.data.liteEpg.LiteProgramResponse;
import com.symerex.client.rest.data.sharedref.SharedRefDetailsResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;
import rx.Single;

/**
 * Fields declared in an interface are implicitly public static final, so these strings are
 * compile-time constants and may appear inside annotation values.
 */
public interface GuideAPI {
    /**
     * Every endpoint constant below except NO_VID_SERIES_DETAILS includes this segment.
     */
    String CARRIER_PROD_VER = "/{carrierproductversion}";

    //HOSTS
    String GUIDE_HOST = "/guide/v5";
    /**
     * The paths start with a slash, so Retrofit resolves them against the host of the base URL and
     * drops any path the base URL carries.
     */
    String GUIDE_HOST_V5_1 = "/guide/v5.1";
    String GUIDE_HOST_V5_2 = "/guide/v5.2";
    String CORE_HOST_V5_3 = "/core/v5.3";

    /**
     * Used by the v5 endpoints other than GET_PERSONS, and by MANAGE_SERIES_RECORDING; the
     * remaining endpoints omit it.
     */
    String GUIDE_PROVIDER = "/default";

    //PRIMARY END POINTS
    String NETWORK = GUIDE_HOST + "/lineup" + CARRIER_PROD_VER + GUIDE_PROVIDER + "/network.json";
    String PROGRAM = GUIDE_HOST + "/program" + CARRIER_PROD_VER + GUIDE_PROVIDER + "/program/{program_id}.json";
    /**
     * Expands to /guide/v5/program/{carrierproductversion}/default/programs.json and is shared by
     * the lite, full and by-id program queries, which differ only in their query parameters and
     * response type.
     */
    String PROGRAMS = GUIDE_HOST + "/program" + CARRIER_PROD_VER + GUIDE_PROVIDER + "/programs.json";
    /**
     * Shares the file name programs.json with PROGRAMS but sits under /recording instead of
     * /program.
     */
    String PROGRAMS_DETAILS = GUIDE_HOST + "/recording" + CARRIER_PROD_VER + GUIDE_PROVIDER + "/programs.json";
    String CATCHUP_DETAILS = GUIDE_HOST + "/recording" + CARRIER_PROD_VER + GUIDE_PROVIDER + "/catchup/recording_details.json";
    String SERIES_DETAILS = GUIDE_HOST + "/recording" + CARRIER_PROD_VER + GUIDE_PROVIDER + "/{profile_id}/series/{series_id}.json";

    String LIST_ALL_RECORDING = GUIDE_HOST + "/recording" + CARRIER_PROD_VER + GUIDE_PROVIDER + "/{profile_id}/all.json";
    String LIST_SINGLE_RECORDING = GUIDE_HOST + "/recording" + CARRIER_PROD_VER + GUIDE_PROVIDER + "/{profile_id}/single.json";
    /**
     * Series management goes through the v5.1 host, and the one URL serves DELETE, POST and PUT
     * below, so the calls differ only by verb, query parameters and body.
     */
    String MANAGE_SERIES_RECORDING = GUIDE_HOST_V5_1 + "/recording" + CARRIER_PROD_VER + GUIDE_PROVIDER + "/{profile_id}/series.json";
    String USAGE_SUMMARY_RECORDED_PROGRAM = GUIDE_HOST + "/recording" + CARRIER_PROD_VER + GUIDE_PROVIDER + "/{profile_id}/usage_summary.json";
    String RECOMMENDATIONS = GUIDE_HOST + "/recommendations" + CARRIER_PROD_VER + GUIDE_PROVIDER + "/profile/{profile_id}/recommendation.json";
    String RECOMMENDATIONS_WITH_FILTERS = GUIDE_HOST_V5_1 + "/recommendations" + CARRIER_PROD_VER + "/profile/{profile_id}/recommendation.json";
    String POPULARITY_RECOMMENDATIONS = GUIDE_HOST_V5_1 + "/recommendations" + CARRIER_PROD_VER + "/popular.json";
    String CONTENT_RECOMMENDATION = GUIDE_HOST + "/recommendations" + CARRIER_PROD_VER + GUIDE_PROVIDER + "/content/recommendation.json";
    /**
     * With profile p1 and shared ref s9 this becomes
     * /guide/v5.1/recommendations/{carrierproductversion}/profile/p1/content/s9/recommendation.json.
     */
    String CONTENT_RECOMMENDATIONS_WITH_FILTERS = GUIDE_HOST_V5_1 + "/recommendations" + CARRIER_PROD_VER + "/profile/{profile_id}/content/{shared_ref_id}/recommendation.json";

    String SEARCH = GUIDE_HOST_V5_1 + "/search" + CARRIER_PROD_VER + "/search.json";
    String SEARCH_WITH_SHARED_GROUPING = GUIDE_HOST_V5_1 + "/search" + CARRIER_PROD_VER + "/search/shared.json";
    String SEARCH_SUGGESTION = GUIDE_HOST_V5_1 + "/search" + CARRIER_PROD_VER + "/search/suggest.json";
    String SEARCH_DETAILS = GUIDE_HOST_V5_1 + "/search" + CARRIER_PROD_VER + "/search/details.json";
    String SEARCH_DETAILS_WITH_SHARED_GROUPING = GUIDE_HOST_V5_1 + "/search" + CARRIER_PROD_VER + "/search/shared/details.json";
    /**
     * Same resource path as SEARCH_DETAILS_WITH_SHARED_GROUPING; only the host version differs,
     * v5.2 instead of v5.1.
     */
    String SEARCH_DETAILS_WITH_SHARED_GROUPING_V5_2 = GUIDE_HOST_V5_2 + "/search" + CARRIER_PROD_VER + "/search/shared/details.json";

    String ON_DEMAND_SERIES = GUIDE_HOST + "/lineup" + CARRIER_PROD_VER + GUIDE_PROVIDER + "/ondemand/series.json";
    String ON_DEMAND_SERIES_V5_2 = GUIDE_HOST_V5_2 + "/lineup" + CARRIER_PROD_VER + "/series/details.json";
    /**
     * Has neither the product-version nor the provider segment, so it is just
     * /guide/v5.1/lineup/series.json.
     */
    String NO_VID_SERIES_DETAILS = GUIDE_HOST_V5_1 + "/lineup/series.json";
    String ON_DEMAND_INVENTORIES = GUIDE_HOST + "/lineup" + CARRIER_PROD_VER + GUIDE_PROVIDER + "/ondemand/inventories.json";
    String SHARED_REF_DETAILS = GUIDE_HOST_V5_1 + "/lineup" + CARRIER_PROD_VER + "/shared_ref/details.json";
    String SHARED_REF_DETAILS_V5_2 = GUIDE_HOST_V5_2 + "/lineup" + CARRIER_PROD_VER + "/shared_ref/details.json";

    /**
     * The product-version segment follows the host directly with no resource folder, giving
     * /guide/v5/{carrierproductversion}/persons.json.
     */
    String GET_PERSONS = GUIDE_HOST + CARRIER_PROD_VER + "/persons.json";

    //v5.3
    String GET_RECORDINGS_SUMMARY = CORE_HOST_V5_3 + "/recording" + CARRIER_PROD_VER + "/recordings/{profile_id}/summary.json";
    String GET_RECORDING_DETAILS = CORE_HOST_V5_3 + "/recording" + CARRIER_PROD_VER + "/recordings/{profile_id}/detail/{program_id}.json";
    String GET_SERIES_RECORDINGS = CORE_HOST_V5_3 + "/recording" + CARRIER_PROD_VER + "/seriesRecordings/{profile_id}/detail.json";

    //Network Guide ins
    @GET(NETWORK)
    Call<NetworkResponse> getNetworks(@Query("networks") String networks);

    //Lite EPG
    @GET(PROGRAMS)
    Call<LiteProgramResponse> getLitePrograms(
            @Header("x-symerex-request-tag") String requestTag,
            @Query("channels") String channelIds,
            @Query("lineup") String lineup,
            @Query("offset") int offset,
            @Query("start-time") long startTime,
            @Query("timeslice") long timeslice,
            @Query("attribute-list") String attributeList);

    //Guide backend ins
    @GET(PROGRAMS)
    Call<ProgramResponse> getPrograms(
            @Header("x-symerex-request-tag") String requestTag,
            @Query("channels") String channelIds,
            @Query("lineup") String lineup,
            @Query("offset") int offset,
            @Query("start-time") long startTime,
            @Query("timeslice") long timeslice
    );

    /**
     * Same request as the overload above plus a cache_buster query; a value that differs from call
     * to call yields a distinct URL, so an HTTP cache keyed on the URL will not answer with an
     * earlier response.
     */
    @GET(PROGRAMS)
    Call<ProgramResponse> getPrograms(
            @Header("x-symerex-request-tag") String requestTag,
            @Query("channels") String channelIds,
            @Query("lineup") String lineup,
            @Query("offset") int offset,
            @Query("start-time") long startTime,
            @Query("timeslice") long timeslice,
            @Query("cache_buster") long cacheBuster
    );

    /**
     * This Observable form omits the offset query entirely, because Retrofit sends only parameters
     * the method declares; each subscription issues a fresh request.
     */
    @GET(PROGRAMS)
    Observable<ProgramResponse> getPrograms(
            @Header("x-symerex-request-tag") String requestTag,
            @Query("channels") String channelIds,
            @Query("lineup") String lineup,
            @Query("start-time") long startTime,
            @Query("timeslice") long timeslice
    );

    /**
     * The ids travel as one string, so the caller joins several ids before passing them; a null
     * value leaves the programs parameter out of the URL.
     */
    @GET(PROGRAMS)
    Observable<ProgramResponse> getProgramByIds(
            @Query("programs") String programIds,
            @Query("lineup") String lineup
    );

    /**
     * Cancel series recordings in a specific channel
     */
    @DELETE(MANAGE_SERIES_RECORDING)
    Observable<CancelSeriesRecordingResponse> cancelSeriesRecordings(
            @Header("Authorization") String authToken,
            @Path("profile_id") String profileId,
            @Query("series_id") String seriesId,
            @Query("channel_id") String channelId
    );

    /**
     * Cancel series recordings regardless of channel
     */
    @DELETE(MANAGE_SERIES_RECORDING)
    Observable<CancelSeriesRecordingResponse> cancelSeriesRecordingsAcrossAllChannels(
            @Header("Authorization") String authToken,
            @Path("profile_id") String profileId,
            @Query("series_id") String seriesId
    );

    @POST(MANAGE_SERIES_RECORDING)
    Observable<SeriesRecordingResponse> createSeriesRecordings(
            @Header("Authorization") String authToken,
            @Path("profile_id") String profileId,
            @Body CreateSeriesRecording data
    );

    /**
     * PUT to the same URL as creation; only the body type differs, UpdateSeriesRecording instead
     * of CreateSeriesRecording.
     */
    @PUT(MANAGE_SERIES_RECORDING)
    Observable<SeriesRecordingResponse> updateSeriesRecordings(
            @Header("Authorization") String authToken,
            @Path("profile_id") String profileId,
            @Body UpdateSeriesRecording data
    );

    @GET(PROGRAMS_DETAILS)
    Observable<ProgramResponse> getRecordedProgramDetails(@Query("programIds") String programId);

    /**
     * Get the Series Details
     *
     * @deprecated
     */
    @Deprecated
    @GET(SERIES_DETAILS)
    Observable<SeriesData> getSeriesDetails(
            @Header("Authorization") String sid,
            @Path("profile_id") String profileId,
            @Path("series_id") String seriesId
    );

    /**
     * Overloads the deprecated getSeriesDetails with different parameter types, so Java picks it
     * by argument types. It calls the v5 on-demand endpoint with no Authorization header. A null
     * includeExclusive omits include_exclusive, while true or false is sent as that text.
     */
    @GET(ON_DEMAND_SERIES)
    Observable<SeriesResponse> getSeriesDetails(
            @Header("Cache-Control") String cacheControl,
            @Query("series_ids") String seriesIdStrList,
            @Query("include_exclusive") Boolean includeExclusive
    );

    /**
     * Both getSeriesDetailsV2 overloads share the v5.2 URL; the second only adds
     * include_exclusive, and any null argument is left out of the query string.
     */
    @GET(ON_DEMAND_SERIES_V5_2)
    Observable<SeriesResponse> getSeriesDetailsV2(
            @Query("series_ids") String seriesIds,
            @Query("include_ovd") Boolean includeOnDemand,
            @Query("metadata_root_ids") String metadataRootIds,
            @Query("lineup") String lineup,
            @Query("regions") String regions);

    @GET(ON_DEMAND_SERIES_V5_2)
    Observable<SeriesResponse> getSeriesDetailsV2(
            @Query("series_ids") String seriesIds,
            @Query("include_ovd") Boolean includeOnDemand,
            @Query("metadata_root_ids") String metadataRootIds,
            @Query("lineup") String lineup,
            @Query("regions") String regions,
            @Query("include_exclusive") Boolean includeExclusive);

    @GET(NO_VID_SERIES_DETAILS)
    Observable<SeriesResponse> getSeriesDetailsVidless(
            @Query("series_ids") String seriesIds
    );

    @GET(ON_DEMAND_INVENTORIES)
    Observable<VideoOnDemandResponse> getOnDemand(
            @Query("inventory_ids") String inventoryIdStrList);

    /**
     * shallowEntitiesOnly is a primitive boolean, so it is always sent as true or false, while
     * each null String filter is dropped from the query.
     */
    @GET(LIST_ALL_RECORDING)
    Observable<RecordingMaster> getListAllRecording(
            @Header("Authorization") String sid,
            @Path("profile_id") String profileId,
            @Query("status") String status,
            @Query("orderOn") String orderOn,
            @Query("orderBy") String orderBy,
            @Query("programIds") String programIds,
            @Query("category") String category,
            @Query("seriesIds") String seriesIds,
            @Query("sharedRefIds") String sharedRefIds,
            @Query("shallowEntitiesOnly") boolean shallowEntitiesOnly);

    @GET(LIST_SINGLE_RECORDING)
    Observable<RecordingsResponse> getListSingleRecording(
            @Header("Authorization") String sid,
            @Path("profile_id") String profileId,
            @Query("status") String status,
            @Query("orderOn") String orderOn,
            @Query("orderBy") String orderBy,
            @Query("programIds") String programIds,
            @Query("category") String category,
            @Query("seriesIds") String seriesIds,
            @Query("sharedRefIds") String sharedRefIds,
            @Query("shallowEntitiesOnly") boolean shallowEntitiesOnly
    );

    /**
     * A null appOptions is not added as a header, so the request then goes out without
     * x-app-options.
     */
    @FailOpen
    @GET(USAGE_SUMMARY_RECORDED_PROGRAM)
    Observable<RecordingUsageSummary> getRecordingUsageSummary(
            @Header("Authorization") String sid,
            @Header("x-app-options") String appOptions,
            @Path("profile_id") String profileId
    );

    /**
     * Shorter overload for the same URL, filtering only by status and clientDeviceIds; Java
     * chooses it by its four String arguments.
     */
    @GET(LIST_SINGLE_RECORDING)
    Observable<RecordingsResponse> getListSingleRecording(
            @Header("Authorization") String sid,
            @Path("profile_id") String profileId,
            @Query("status") String queryStatus,
            @Query("clientDeviceIds") String clientDeviceId
    );


    /**
     * Get Catchup details for list of programids
     */
    @GET(CATCHUP_DETAILS)
    Single<RecordingsResponse> getCatchupDetails(
            @Query("program_ids") String programIds,
            @Query("include_catchup_details") boolean includeCatchupDetails
    );

    /**
     * The two overloads differ only in x-app-options. Each map entry becomes one query parameter,
     * so {q=news, length=10} yields q=news&length=10. A null key or value makes Retrofit throw
     * IllegalArgumentException when the request is built, so callers leave absent options out of
     * the map instead of mapping them to null.
     */
    @GET(SEARCH_DETAILS_WITH_SHARED_GROUPING_V5_2)
    Observable<SearchDetailsResponse> searchDetailsWithSharedGroupingV2(
            @Header("Cache-Control") String cacheControl,
            @Header("x-app-options") String XApplicationOptions,
            @QueryMap Map<String, String> searchOptions
    );

    @GET(SEARCH_DETAILS_WITH_SHARED_GROUPING_V5_2)
    Observable<SearchDetailsResponse> searchDetailsWithSharedGroupingV2(
            @Header("Cache-Control") String cacheControl,
            @QueryMap Map<String, String> searchOptions
    );

    @GET(SEARCH_DETAILS_WITH_SHARED_GROUPING)
    Observable<SearchDetailsResponse> searchDetailsWithSharedGrouping(
            @Header("Cache-Control") String cacheControl,
            @QueryMap Map<String, String> searchOptions
    );

    @GET(SEARCH_DETAILS)
    Observable<SearchDetailsResponse> searchDetails(
            @Header("Cache-Control") String cacheControl,
            @Header("x-app-options") String XApplicationOptions,
            @QueryMap Map<String, String> searchOptions
    );

    @GET(SEARCH_DETAILS)
    Observable<SearchDetailsResponse> searchDetails(
            @Header("Cache-Control") String cacheControl,
            @QueryMap Map<String, String> searchOptions
    );

    /**
     * length is a primitive int and is always sent, so zero is sent as length=0 rather than
     * omitted.
     */
    @GET(SEARCH_SUGGESTION)
    Observable<SearchSuggestionResponse> searchSuggestions(
            @Query("q") String query,
            @Query("length") int length,
            @Query("ref_types") String refType
    );

    @GET(SEARCH)
    Observable<SearchResponse> search(
            @Header("Cache-Control") String cacheControl,
            @QueryMap Map<String, String> searchOptions);

    @GET(SEARCH_WITH_SHARED_GROUPING)
    Observable<SearchResponse> searchWithSharedGrouping(
            @Header("Cache-Control") String cacheControl,
            @QueryMap Map<String, String> searchOptions
    );

    /**
     * The order of parameters need not follow the URL: profileId fills the path and authToken
     * becomes a header. offset and count are ints and always sent; 20 and 10 produce
     * offset=20&length=10.
     */
    @GET(RECOMMENDATIONS)
    Observable<SearchResponse> getRecommendations(
            @Path("profile_id") String profileId,
            @Header("Authorization") String authToken,
            @Query("recommendation_type") String recommendationType,
            @Query("genre") String genre,
            @Query("offset") int offset,
            @Query("length") int count,
            @Query("regions") String regions
    );

    /**
     * Overloaded by the v5.1 getRelatedContent below; this v5 form names the item through the
     * ref_type and ref_id queries and takes no profile or token.
     */
    @GET(CONTENT_RECOMMENDATION)
    Observable<SearchResponse> getRelatedContent(
            @Query("ref_type") String refType,
            @Query("ref_id") String refId,
            @Query("recommendation_type") String recommendationType,
            @Query("genre") String genre,
            @Query("length") int count,
            @Query("regions") String regions
    );

    @GET(RECOMMENDATIONS_WITH_FILTERS)
    Observable<RecommendationsResponse> getRecommendationsWithFilters(
            @Path("profile_id") String profileId,
            @Header("Authorization") String authToken,
            @QueryMap Map<String, String> queryMap
    );

    @GET(POPULARITY_RECOMMENDATIONS)
    Observable<RecommendationsResponse> getPopularityRecommendations(
            @QueryMap Map<String, String> queryMap
    );

    /**
     * Here the item is a path segment, and every other filter comes from queryMap under the same
     * null-entry rule as the search maps.
     */
    @GET(CONTENT_RECOMMENDATIONS_WITH_FILTERS)
    Observable<RecommendationsResponse> getRelatedContent(
            @Path("profile_id") String profileId,
            @Path("shared_ref_id") String sharedRefId,
            @Header("Authorization") String authToken,
            @QueryMap Map<String, String> queryMap
    );

    /**
     * The two getSharedRefDetails overloads target different hosts: this one v5.2 with the
     * on-demand and exclusivity flags, the shorter one v5.1 without them.
     */
    @GET(SHARED_REF_DETAILS_V5_2)
    Observable<SharedRefDetailsResponse> getSharedRefDetails(
            @Query("regions") String regions,
            @Query("shared_ref_ids") String sharedRefIds,
            @Query("include_ovd") Boolean includeOnDemand,
            @Query("metadata_root_ids") String metadataRootIds,
            @Query("lineup") String lineup,
            @Query("ott_provider_ids") String ottProviderIds,
            @Query("include_exclusive") Boolean includeExclusive
    );

    @GET(SHARED_REF_DETAILS)
    Observable<SharedRefDetailsResponse> getSharedRefDetails(
            @Query("regions") String regions,
            @Query("shared_ref_ids") String sharedRefIds,
            @Query("lineup") String lineup,
            @Query("ott_provider_ids") String ottProviderIds
    );

    /**
     * The whole query comes from the options map, so each entry becomes a parameter and null keys
     * or values are rejected.
     */
    @GET(GET_PERSONS)
    Single<PersonsRoot> getPersons(@QueryMap Map<String, String> options);

    //v5.3
    @GET(GET_RECORDING_DETAILS)
    Single<Recording> fetchRecordingDetailsByProgramIdV53(
            @Header("Authorization") String sid,
            @Path("profile_id") String profileId,
            @Path("program_id") String programId
    );

    /**
     * A null nextPageCursor is left out of the URL; any non-null cursor is sent as the
     * nextPageCursor query.
     */
    @GET(GET_RECORDINGS_SUMMARY)
    Single<RecordingsSummaryResponse> getAllRecordingsPaginatedV53(
            @Header("Authorization") String sid,
            @Path("profile_id") String profileId,
            @Query("nextPageCursor") String nextPageCursor
    );

    @GET(GET_SERIES_RECORDINGS)
    Single<SeriesRecordingDetailsResponse> getAllSeriesRecordingsV53(
            @Header("Authorization") String sid,
            @Path("profile_id") String profileId
    );

    /**
     * Same URL as getListSingleRecording but POST; the action query names the operation and the
     * serialized RecordingInput body carries its data.
     */
    @POST(LIST_SINGLE_RECORDING)
    Observable<Recording> manageSingleRecordings(
            @Header("Authorization") String sid,
            @Path("profile_id") String profileId,
            @Query("action") String action,
            @Body RecordingInput input
    );

}
