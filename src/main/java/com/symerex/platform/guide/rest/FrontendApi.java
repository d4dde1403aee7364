/*
 * Declares Retrofit GET methods for the guide endpoints under three path prefixes, v5, v5.1 and
 * v5.2. They cover network and program lookups, lineups, on-demand inventories and series,
 * shared-reference details, search and suggestions. Retrofit generates the implementation from the
 * annotations. Each method returns an RxJava 1 Observable that sends the request when subscribed
 * and passes the decoded body on as a plain Object, which callers must walk themselves. Every
 * endpoint comes as a pair of overloads with the same URL, the longer one sending its first
 * argument as the x-app-options header. Some names, such as getSeriesDetails and
 * getSharedRefDetails, are reused across prefixes with different parameter lists, so the arguments
 * a caller passes decide which API version is reached.
 */
package com.symerex.platform.guide.rest;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface FrontendApi {

    public static final String GUIDE_V5 = "guide/v5";

    /**
     * Only guide_provider is bound to a path segment. Retrofit URL-encodes it, so a slash inside
     * the value becomes %2F within one segment instead of adding a level. A null guide_provider
     * makes the request fail with IllegalArgumentException instead of building a URL. networks
     * goes out as a single query value exactly as given, so any list must already be joined by the
     * caller. A null networks drops the key entirely rather than sending an empty value. The fixed
     * Content-Type header is attached even though a GET carries no body.
     */
    @Headers("Content-Type:application/json")
    @GET(GUIDE_V5 + "/lineup/{carrierproductversion}/{guide_provider}/network.json")
    Observable<Object> getNetworkDetails(
            @Path("guide_provider") String guide_provider,
            @Query("networks") String networks);

    /**
     * Builds the same request as the two-argument overload, plus an x-app-options header. When
     * xAppOptions is null Retrofit leaves the header off, so the request is then byte-for-byte the
     * same as the overload above. Java picks between the two only by argument count, and all three
     * parameters are Strings. As a result, passing the provider and the networks in the wrong
     * slots still compiles. It quietly builds a URL with the networks value as the path segment
     * and the provider name as the filter.
     */
    @Headers("Content-Type:application/json")
    @GET(GUIDE_V5 + "/lineup/{carrierproductversion}/{guide_provider}/network.json")
    Observable<Object> getNetworkDetails(
            @Header("x-app-options") String xAppOptions,
            @Path("guide_provider") String guide_provider,
            @Query("networks") String networks);


    /**
     * Takes nine positional Strings: one path value, then eight query values in the order
     * channels, start-time, timeslice, attribute-list, programs, offset, length and regions.
     * Retrofit appends the query pairs in that parameter order. Since every argument is a String,
     * the compiler cannot catch two neighbours swapped at a call site. A null argument omits its
     * key. For example, offset "0", length "50" and everything else null except channels produce
     * channels=…&offset=0&length=50. The keys start-time and attribute-list are hyphenated, unlike
     * the underscored start_time that the search methods send.
     */
    @Headers("Content-Type:application/json")
    @GET(GUIDE_V5 + "/program/{carrierproductversion}/{guide_provider}/programs.json")
    Observable<Object> fetchProgramsGivenChannels(
            @Path("guide_provider") String guide_provider,
            @Query("channels") String channels,
            @Query("start-time") String startTime,
            @Query("timeslice") String timeslice,
            @Query("attribute-list") String attributeList,
            @Query("programs") String programs,
            @Query("offset") String offset,
            @Query("length") String length,
            @Query("regions") String regions);

    /**
     * With the header argument first, this overload takes ten Strings against nine for the one
     * above, and Java chooses between them purely by that count. Adding or dropping one argument
     * at a call site therefore does not fail to compile. It switches to the other overload and
     * shifts every value one position. With ten arguments meant for the plain form, the intended
     * provider becomes the x-app-options header, and the channels value is used as the provider
     * path segment.
     */
    @Headers("Content-Type:application/json")
    @GET(GUIDE_V5 + "/program/{carrierproductversion}/{guide_provider}/programs.json")
    Observable<Object> fetchProgramsGivenChannels(
            @Header("x-app-options") String xAppOptions,
            @Path("guide_provider") String guide_provider,
            @Query("channels") String channels,
            @Query("start-time") String startTime,
            @Query("timeslice") String timeslice,
            @Query("attribute-list") String attributeList,
            @Query("programs") String programs,
            @Query("offset") String offset,
            @Query("length") String length,
            @Query("regions") String regions);


    /**
     * Both guide_provider and program_id are path values, and each is URL-encoded independently
     * and each is required. A null in either one fails the request with IllegalArgumentException,
     * whereas a null regions just omits that query key. The id sits directly before the .json
     * suffix, so an id of 123 yields …/program/123.json. An id that contains a slash is encoded as
     * %2F inside the same segment and does not create an extra path level.
     */
    @Headers("Content-Type:application/json")
    @GET(GUIDE_V5 + "/program/{carrierproductversion}/{guide_provider}/program/{program_id}.json")
    Observable<Object> fetchProgramDetails(
            @Path("guide_provider") String guide_provider,
            @Path("program_id") String program_id,
            @Query("regions") String regions);

    /**
     * Same URL and rules as the three-argument form, with x-app-options added. It takes four
     * Strings against three, and because all of them are Strings, a call site that gains or loses
     * one argument silently switches overloads. For example, with four arguments intended as
     * provider, id, regions and an extra value, the provider goes out as the header. The id then
     * becomes the provider path segment, and the regions value is used as the program id.
     */
    @Headers("Content-Type:application/json")
    @GET(GUIDE_V5 + "/program/{carrierproductversion}/{guide_provider}/program/{program_id}.json")
    Observable<Object> fetchProgramDetails(
            @Header("x-app-options") String xAppOptions,
            @Path("guide_provider") String guide_provider,
            @Path("program_id") String program_id,
            @Query("regions") String regions);

    /** + API to fetch lineup from {guide_provider} given {guideSource} and {resourceId} */
    @Headers("Content-Type:application/json")
    @GET(GUIDE_V5 + "/lineup/{carrierproductversion}/{guide_provider}/{guideSource}/{resourceId}.json")
    Observable<Object> fetchLineupForResource(
            @Path("guide_provider") String guide_provider,
            @Path("guideSource") String guide_source,
            @Path("resourceId") String resourceId,
            @Query("inventory_ids") String inventoryIds,
            @Query("offset") String offset,
            @Query("length") String length,
            @Query("regions") String regions);

    /** + API to fetch lineup from {guide_provider} given {guideSource} and {resourceId} */
    @Headers("Content-Type:application/json")
    @GET(GUIDE_V5 + "/lineup/{carrierproductversion}/{guide_provider}/{guideSource}/{resourceId}.json")
    Observable<Object> fetchLineupForResource(
            @Header("x-app-options") String xAppOptions,
            @Path("guide_provider") String guide_provider,
            @Path("guideSource") String guide_source,
            @Path("resourceId") String resourceId,
            @Query("inventory_ids") String inventoryIds,
            @Query("offset") String offset,
            @Query("length") String length,
            @Query("regions") String regions);


    /** + API to fetch the on-demand lineup from {guide_provider} for the given inventory ids */
    @Headers("Content-Type:application/json")
    @GET(GUIDE_V5 + "/lineup/{carrierproductversion}/{guide_provider}/ondemand/inventories.json")
    Observable<Object> getOnDemandLineup(
            @Path("guide_provider") String guide_provider,
            @Query("inventory_ids") String inventoryIds,
            @Query("offset") String offset,
            @Query("length") String length);

    /** + API to fetch the on-demand lineup from {guide_provider} for the given inventory ids */
    @Headers("Content-Type:application/json")
    @GET(GUIDE_V5 + "/lineup/{carrierproductversion}/{guide_provider}/ondemand/inventories.json")
    Observable<Object> getOnDemandLineup(
            @Header("x-app-options") String xAppOptions,
            @Path("guide_provider") String guide_provider,
            @Query("inventory_ids") String inventoryIds,
            @Query("offset") String offset,
            @Query("length") String length);

    /**
     * include_children is a boxed Boolean so that it can be null. Null leaves the key out, while
     * TRUE or FALSE go out through toString as include_children=true or include_children=false.
     * Like the other v5 paths, this one carries the provider segment under ondemand. The v5.1
     * getSeriesDetails overloads further down differ: their path has no provider segment and they
     * take no include_children flag. Which version a call reaches depends only on its parameter
     * list. (String, String, Boolean) reaches this v5 path, while (String) or (String, String)
     * reach v5.1.
     */
    @Headers("Content-Type:application/json")
    @GET(GUIDE_V5 + "/lineup/{carrierproductversion}/{guide_provider}/ondemand/series.json")
    Observable<Object> getSeriesDetails(
            @Path("guide_provider") String guide_provider,
            @Query("series_ids") String seriesIds,
            @Query("include_children") Boolean includeChildren);

    /**
     * Takes (String, String, String, Boolean), one String more than the overload above, with
     * x-app-options first. Leaving the Boolean off a call to either v5 form still compiles,
     * because getSeriesDetails(a, b) resolves to the v5.1 header overload. That call sends a as
     * the x-app-options header and b as series_ids, with no provider in the path at all. It is a
     * different endpoint, and no compile error points at the change.
     */
    @Headers("Content-Type:application/json")
    @GET(GUIDE_V5 + "/lineup/{carrierproductversion}/{guide_provider}/ondemand/series.json")
    Observable<Object> getSeriesDetails(
            @Header("x-app-options") String xAppOptions,
            @Path("guide_provider") String guide_provider,
            @Query("series_ids") String seriesIds,
            @Query("include_children") Boolean includeChildren);

    /** API to fetch details from search request for the given {guide_provider} */
    @Headers("Content-Type:application/json")
    @GET(GUIDE_V5 + "/search/{carrierproductversion}/{guide_provider}/search.json")
    Observable<Object> searchProviderContent(@Path("guide_provider") String guide_provider,
                                     @Query("q") String query, @Query("offset") String offset, @Query("length") String length,
                                     @Query("timeslice") String timeslice, @Query("start_time") String startTime,
                                     @Query("ref_types") String contentTypes,
                                     @Query("facets") String facets,
                                     @Query("sort_by") String sort_by,
                                     @Query("sort_direction") String sort_direction);

    /** API to fetch details from search request for the given {guide_provider} */
    @Headers("Content-Type:application/json")
    @GET(GUIDE_V5 + "/search/{carrierproductversion}/{guide_provider}/search.json")
    Observable<Object> searchProviderContent(@Header("x-app-options") String xAppOptions,
                                     @Path("guide_provider") String guide_provider,
                                     @Query("q") String query, @Query("offset") String offset, @Query("length") String length,
                                     @Query("timeslice") String timeslice, @Query("start_time") String startTime,
                                     @Query("ref_types") String contentTypes,
                                     @Query("facets") String facets,
                                     @Query("sort_by") String sort_by,
                                     @Query("sort_direction") String sort_direction);

    /** API to fetch details from search request for the given {guide_provider} */
    @Headers("Content-Type:application/json")
    @GET(GUIDE_V5 + "/search/{carrierproductversion}/{guide_provider}/search/details.json")
    Observable<Object> searchProviderContentDetails(
            @Path("guide_provider") String guide_provider,
            @Query("q") String query, @Query("offset") String offset, @Query("length") String length,
            @Query("timeslice") String timeslice, @Query("start_time") String startTime,
            @Query("ref_types") String contentTypes,
            @Query("facets") String facets,
            @Query("sort_by") String sort_by,
            @Query("sort_direction") String sort_direction);

    /** API to fetch details from search request for the given {guide_provider} */
    @Headers("Content-Type:application/json")
    @GET(GUIDE_V5 + "/search/{carrierproductversion}/{guide_provider}/search/details.json")
    Observable<Object> searchProviderContentDetails(
            @Header("x-app-options") String xAppOptions,
            @Path("guide_provider") String guide_provider,
            @Query("q") String query, @Query("offset") String offset, @Query("length") String length,
            @Query("timeslice") String timeslice, @Query("start_time") String startTime,
            @Query("ref_types") String contentTypes,
            @Query("facets") String facets,
            @Query("sort_by") String sort_by,
            @Query("sort_direction") String sort_direction);

    /** API to fetch search suggestions for the given {guide_provider} */
    @Headers("Content-Type:application/json")
    @GET(GUIDE_V5 + "/search/{carrierproductversion}/{guide_provider}/search/suggest.json")
    Observable<Object> getProviderSearchSuggestion(@Path("guide_provider") String guide_provider,
                                           @Query("q") String query,
                                           @Query("length") String length,
                                           @Query("content_types") String contentTypes);

    /** API to fetch search suggestions for the given {guide_provider} */
    @Headers("Content-Type:application/json")
    @GET(GUIDE_V5 + "/search/{carrierproductversion}/{guide_provider}/search/suggest.json")
    Observable<Object> getProviderSearchSuggestion(@Header("x-app-options") String xAppOptions,
                                           @Path("guide_provider") String guide_provider,
                                           @Query("q") String query,
                                           @Query("length") String length,
                                           @Query("content_types") String contentTypes);


    //----------------------------------------------------------------------------------------
    // Version v5.1
    //----------------------------------------------------------------------------------------
    static final String V51 = "guide/v5.1";

    /** Series details; this path has no {carrierproductversion} segment. */
    @Headers("Content-Type:application/json")
    @GET(V51 + "/lineup/series.json")
    Observable<Object> getSeriesDetails(@Header("x-app-options") String xAppOptions,
                                        @Query("series_ids") String seriesIds);

    /** Series details; this path has no {carrierproductversion} segment. */
    @Headers("Content-Type:application/json")
    @GET(V51 + "/lineup/series.json")
    Observable<Object> getSeriesDetails(@Query("series_ids") String seriesIds);

    /** API to fetch details from search request */
    @Headers("Content-Type:application/json")
    @GET(V51 + "/search/{carrierproductversion}/search.json")
    Observable<Object> searchContent(@Query("q") String query, @Query("offset") String offset, @Query("length") String length,
                                     @Query("timeslice") String timeslice, @Query("start_time") String startTime,
                                     @Query("ref_types") String contentTypes,
                                     @Query("include_suspended") String include_suspended,
                                     @Query("timezone") String timezone,
                                     @Query("facets") String facets,
                                     @Query("sort_by") String sort_by,
                                     @Query("sort_direction") String sort_direction);

    /** API to fetch details from search request */
    @Headers("Content-Type:application/json")
    @GET(V51 + "/search/{carrierproductversion}/search.json")
    Observable<Object> searchContent(@Header("x-app-options") String xAppOptions,
                                     @Query("q") String query, @Query("offset") String offset, @Query("length") String length,
                                     @Query("timeslice") String timeslice, @Query("start_time") String startTime,
                                     @Query("ref_types") String contentTypes,
                                     @Query("include_suspended") String include_suspended,
                                     @Query("timezone") String timezone,
                                     @Query("facets") String facets,
                                     @Query("sort_by") String sort_by,
                                     @Query("sort_direction") String sort_direction);

    /** API to fetch details from search request */
    @Headers("Content-Type:application/json")
    @GET(V51 + "/search/{carrierproductversion}/search/details.json")
    Observable<Object> searchContentDetails(@Query("q") String query, @Query("offset") String offset, @Query("length") String length,
                                            @Query("timeslice") String timeslice, @Query("start_time") String startTime,
                                            @Query("ref_types") String contentTypes,
                                            @Query("include_suspended") String include_suspended,
                                            @Query("timezone") String timezone,
                                            @Query("facets") String facets,
                                            @Query("sort_by") String sort_by,
                                            @Query("sort_direction") String sort_direction);

    /** API to fetch details from search request */
    @Headers("Content-Type:application/json")
    @GET(V51 + "/search/{carrierproductversion}/search/details.json")
    Observable<Object> searchContentDetails(@Header("x-app-options") String xAppOptions,
                                            @Query("q") String query, @Query("offset") String offset, @Query("length") String length,
                                            @Query("timeslice") String timeslice, @Query("start_time") String startTime,
                                            @Query("ref_types") String contentTypes,
                                            @Query("include_suspended") String include_suspended,
                                            @Query("timezone") String timezone,
                                            @Query("facets") String facets,
                                            @Query("sort_by") String sort_by,
                                            @Query("sort_direction") String sort_direction);

    /** API to fetch search suggestions */
    @Headers("Content-Type:application/json")
    @GET(V51 + "/search/{carrierproductversion}/search/suggest.json")
    Observable<Object> getSearchSuggestion(@Header("x-app-options") String xAppOptions,
                                           @Query("q") String query,
                                           @Query("length") String length,
                                           @Query("ref_types") String contentTypes);

    /** API to fetch search suggestions */
    @Headers("Content-Type:application/json")
    @GET(V51 + "/search/{carrierproductversion}/search/suggest.json")
    Observable<Object> getSearchSuggestion(@Query("q") String query,
                                           @Query("length") String length,
                                           @Query("ref_types") String contentTypes);

    /** API to fetch details from shared search request */
    @Headers("Content-Type:application/json")
    @GET(V51 + "/search/{carrierproductversion}/search/shared.json")
    Observable<Object> searchContentShared(@Query("q") String query, @Query("offset") String offset, @Query("length") String length,
                                           @Query("timeslice") String timeslice, @Query("start_time") String startTime,
                                           @Query("ref_types") String contentTypes,
                                           @Query("include_suspended") String include_suspended,
                                           @Query("timezone") String timezone,
                                           @Query("facets") String facets,
                                           @Query("sort_by") String sort_by,
                                           @Query("sort_direction") String sort_direction);

    /** API to fetch details from shared search request */
    @Headers("Content-Type:application/json")
    @GET(V51 + "/search/{carrierproductversion}/search/shared.json")
    Observable<Object> searchContentShared(@Header("x-app-options") String xAppOptions,
                                           @Query("q") String query, @Query("offset") String offset, @Query("length") String length,
                                           @Query("timeslice") String timeslice, @Query("start_time") String startTime,
                                           @Query("ref_types") String contentTypes,
                                           @Query("include_suspended") String include_suspended,
                                           @Query("timezone") String timezone,
                                           @Query("facets") String facets,
                                           @Query("sort_by") String sort_by,
                                           @Query("sort_direction") String sort_direction);

    /** API to fetch details from shared search details request */
    @Headers("Content-Type:application/json")
    @GET(V51 + "/search/{carrierproductversion}/search/shared/details.json")
    Observable<Object> searchContentSharedDetails(@Query("q") String query, @Query("offset") String offset, @Query("length") String length,
                                                  @Query("timeslice") String timeslice, @Query("start_time") String startTime,
                                                  @Query("ref_types") String contentTypes,
                                                  @Query("include_suspended") String include_suspended,
                                                  @Query("timezone") String timezone,
                                                  @Query("facets") String facets,
                                                  @Query("sort_by") String sort_by,
                                                  @Query("sort_direction") String sort_direction);

    /** API to fetch details from shared search details request */
    @Headers("Content-Type:application/json")
    @GET(V51 + "/search/{carrierproductversion}/search/shared/details.json")
    Observable<Object> searchContentSharedDetails(@Header("x-app-options") String xAppOptions,
                                                  @Query("q") String query, @Query("offset") String offset, @Query("length") String length,
                                                  @Query("timeslice") String timeslice, @Query("start_time") String startTime,
                                                  @Query("ref_types") String contentTypes,
                                                  @Query("include_suspended") String include_suspended,
                                                  @Query("timezone") String timezone,
                                                  @Query("facets") String facets,
                                                  @Query("sort_by") String sort_by,
                                                  @Query("sort_direction") String sort_direction);

    /** API to fetch details for the given shared ref ids */
    @Headers("Content-Type:application/json")
    @GET(V51 + "/lineup/{carrierproductversion}/shared_ref/details.json")
    Observable<Object> getSharedRefDetails(
            @Query("regions") String regions,
            @Query("shared_ref_ids") String sharedRefIds,
            @Query("include_assets") Boolean includeAssets);

    /** API to fetch details for the given shared ref ids */
    @Headers("Content-Type:application/json")
    @GET(V51 + "/lineup/{carrierproductversion}/shared_ref/details.json")
    Observable<Object> getSharedRefDetails(
            @Header("x-app-options") String xAppOptions,
            @Query("regions") String regions,
            @Query("shared_ref_ids") String sharedRefIds,
            @Query("include_assets") Boolean includeAssets);



    //----------------------------------------------------------------------------------------
    // Version v5.2
    //----------------------------------------------------------------------------------------
    static final String V52 = "guide/v5.2";
    /** API to fetch info for various refTypes. */
    @Headers("Content-Type:application/json")
    @GET(V52 + "/lineup/{carrierproductversion}/shared_ref/details.json")
    Observable<Object> getSharedRefDetails(
            @Query("regions") String regions,
            @Query("shared_ref_ids") String sharedRefIds,
            @Query("include_assets") Boolean includeAssets,
            @Query("include_ovd") Boolean includeOvd,
            @Query("metadata_root_ids") String metadataRootIds);

    /** API to fetch info for various refTypes. */
    @Headers("Content-Type:application/json")
    @GET(V52 + "/lineup/{carrierproductversion}/shared_ref/details.json")
    Observable<Object> getSharedRefDetails(
            @Header("x-app-options") String xAppOptions,
            @Query("regions") String regions,
            @Query("shared_ref_ids") String sharedRefIds,
            @Query("include_assets") Boolean includeAssets,
            @Query("include_ovd") Boolean includeOvd,
            @Query("metadata_root_ids") String metadataRootIds);

    /** API to fetch a season -> episode data for series. */
    @Headers("Content-Type:application/json")
    @GET(V52 + "/lineup/{carrierproductversion}/series/details.json")
    Observable<Object> searchSeriesDetails(
            @Query("series_ids") String seriesIds,
            @Query("include_children") Boolean includeChildren,
            @Query("include_ovd") Boolean includeOvd,
            @Query("metadata_root_ids") String metadataRootIds);

    /** API to fetch a season -> episode data for series. */
    @Headers("Content-Type:application/json")
    @GET(V52 + "/lineup/{carrierproductversion}/series/details.json")
    Observable<Object> searchSeriesDetails(
            @Header("x-app-options") String xAppOptions,
            @Query("series_ids") String seriesIds,
            @Query("include_children") Boolean includeChildren,
            @Query("include_ovd") Boolean includeOvd,
            @Query("metadata_root_ids") String metadataRootIds);

    /** API to search for entity using q string. */
    @Headers("Content-Type:application/json")
    @GET(V52 + "/search/{carrierproductversion}/search/shared.json")
    Observable<Object> searchSharedContent(@Query("ref_types") String refTypes,
                                           @Query("q") String query, @Query("offset") String offset, @Query("length") String length,
                                           @Query("timeslice") String timeslice, @Query("start_time") String startTime,
                                           @Query("timezone") String timezone,
                                           @Query("include_suspended") String includeSuspended,
                                           @Query("facets") String facets,
                                           @Query("sort_by") String sortBy,
                                           @Query("sort_direction") String sortDirection,
                                           @Query("include_ovd") String includeOvd);

    /** API to search for entity using q string. */
    @Headers("Content-Type:application/json")
    @GET(V52 + "/search/{carrierproductversion}/search/shared.json")
    Observable<Object> searchSharedContent(@Header("x-app-options") String xAppOptions,
                                           @Query("ref_types") String refTypes,
                                           @Query("q") String query, @Query("offset") String offset, @Query("length") String length,
                                           @Query("timeslice") String timeslice, @Query("start_time") String startTime,
                                           @Query("timezone") String timezone,
                                           @Query("include_suspended") String includeSuspended,
                                           @Query("facets") String facets,
                                           @Query("sort_by") String sortBy,
                                           @Query("sort_direction") String sortDirection,
                                           @Query("include_ovd") String includeOvd);

    /** API to fetch details for entities found using q string. */
    @Headers("Content-Type:application/json")
    @GET(V52 + "/search/{carrierproductversion}/search/shared/details.json")
    Observable<Object> searchSharedContentDetails(@Query("ref_types") String refTypes,
                                           @Query("q") String query, @Query("offset") String offset, @Query("length") String length,
                                           @Query("timeslice") String timeslice, @Query("start_time") String startTime,
                                           @Query("timezone") String timezone,
                                           @Query("include_suspended") String includeSuspended,
                                           @Query("facets") String facets,
                                           @Query("sort_by") String sortBy,
                                           @Query("sort_direction") String sortDirection,
                                           @Query("include_ovd") String includeOvd);

    /** API to fetch details for entities found using q string. */
    @Headers("Content-Type:application/json")
    @GET(V52 + "/search/{carrierproductversion}/search/shared/details.json")
    Observable<Object> searchSharedContentDetails(@Header("x-app-options") String xAppOptions,
                                                  @Query("ref_types") String refTypes,
                                                  @Query("q") String query, @Query("offset") String offset, @Query("length") String length,
                                                  @Query("timeslice") String timeslice, @Query("start_time") String startTime,
                                                  @Query("timezone") String timezone,
                                                  @Query("include_suspended") String includeSuspended,
                                                  @Query("facets") String facets,
                                                  @Query("sort_by") String sortBy,
                                                  @Query("sort_direction") String sortDirection,
                                                  @Query("include_ovd") String includeOvd);
}
