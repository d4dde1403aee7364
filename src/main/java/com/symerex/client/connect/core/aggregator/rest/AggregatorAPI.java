/*
 * Retrofit interface declaring the GET endpoints of the aggregator service, together with the
 * string ids of the screens and tiles it serves. Each URL is built by joining a path constant with
 * the fixed segments in its annotation, so changing a constant moves every endpoint that uses it.
 * Tile and tile-list calls return RxJava 1 Observables, while the scheduled-episode call returns a
 * Single that emits one response or an error.
 */
package com.symerex.client.connect.core.aggregator.rest;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;
import rx.Single;

/**
 * Aggregator interface for retrofit requests
 */
public interface AggregatorAPI {

    String AGGREGATOR_PATH = "/aggregator/v5/managedlist";
    String AGGREGATOR_RECORDING_PATH = "/aggregator/v5/recording/{carrierproductversion}";
    String CAROUSEL_PATH = "/aggregator/v1/carousels";

    // screens promotizr endpoints
    String SCREENS_PATH = "/aggregator/v1/screens";

    /**
     * Same value as the file name hard-coded in the getPromotizrTiles path.
     */
    String HOME_SCREEN = "home-screen";

    // just storing ids
    String MARKETING_TILE = "marketing-tiles";

    String SHOP_OFFERS = "shop-offers";

    String CHANNEL_LISTING = "channel-listing";

    String CHANNEL_B_TILE = "channel-b";

    String FEATURED_GAMES_TILE = "featured-games";
    String FEATURED_APPS_TILE = "featured-apps";
    String FEATURED_SCREEN = "featured-screen";
    /**
     * Each _ENHANCED_REC id is its base id with a "-v2" suffix, and each OUTOFHOME_ id adds an
     * "outofhome-" prefix; with both, FEATURED_SCREEN "featured-screen" becomes
     * "outofhome-featured-screen-v2".
     */
    String FEATURED_SCREEN_ENHANCED_REC = "featured-screen-v2";
    String FEATURED_NETWORK_SCREEN = "featured-network-screen";
    String FEATURED_NETWORK_SCREEN_ENHANCED_REC = "featured-network-screen-v2";
    String FEATURED_SERVICE_SCREEN = "featured-service-screen";
    String FEATURED_SERVICE_SCREEN_ENHANCED_REC = "featured-service-screen-v2";
    String OUTOFHOME_FEATURED_SCREEN = "outofhome-featured-screen";
    String OUTOFHOME_FEATURED_SCREEN_ENHANCED_REC = "outofhome-featured-screen-v2";
    // Nav
    String TV_FEATURED_MOVIES_SCREEN = "featured-movies-screen";
    String OUTOFHOME_TV_FEATURED_MOVIES_SCREEN = "outofhome-featured-movies-screen";
    String TV_FEATURED_MOVIES_SCREEN_ENHANCED_REC = "featured-movies-screen-v2";
    String OUTOFHOME_TV_FEATURED_MOVIES_SCREEN_ENHANCED_REC = "outofhome-featured-movies-screen-v2";
    String TV_FEATURED_SERIES_SCREEN = "featured-series-screen";
    String TV_FEATURED_SERIES_SCREEN_ENHANCED_REC = "featured-series-screen-v2";
    String OUTOFHOME_TV_FEATURED_SERIES_SCREEN = "outofhome-featured-series-screen";
    String OUTOFHOME_TV_FEATURED_SERIES_SCREEN_ENHANCED_REC = "outofhome-featured-series-screen-v2";

    String MOBILE_FEATURED_SPANISH_SCREEN = "featured-spanish-screen";
    String MOBILE_FEATURED_MUSIC_SCREEN = "featured-music-screen";

    /**
     * Always fetches the home-screen list; the caller supplies the Cache-Control value, and
     * Retrofit leaves out a header or query parameter whose value is null.
     */
    @GET(AGGREGATOR_PATH + "/{carrierproductversion}/tile-list/home-screen.json")
    Observable<AggregatorTileListResponse> getPromotizrTiles(@Header("Cache-Control") String cacheControl, @Query("__internal__") String promotizrSecrets, @Query("config_params") String configParams);

    /**
     * Map entries become extra query parameters, and Retrofit rejects a null key or value in the
     * map.
     */
    @GET(AGGREGATOR_PATH + "/{carrierproductversion}/tile-list-v2/{tile-list-id}.json")
    Observable<AggregatorTileListResponse> getPromotizrTileListV2(@Header("Cache-Control") String cacheControl, @Path("tile-list-id") String tileListID, @Query("__internal__") String promotizrSecrets, @QueryMap Map<String, String> queryParams);

    @GET(AGGREGATOR_PATH + "/{carrierproductversion}/tile/{tile-id}.json")
    Observable<AggregatorTileListResponse.Tiles> getPromotizrTile(@Path("tile-id") String tileID, @Query("__internal__") String promotizrSecrets, @Query("config_params") String configParams);

    /**
     * Same URL as getPromotizrTile, but this overload sends the language in the x-app-options
     * header instead of the internal query value; the overload after it sends neither.
     */
    @GET(AGGREGATOR_PATH + "/{carrierproductversion}/tile/{tile-id}.json")
    Observable<AggregatorTileListResponse.Tiles> getTile(@Header("x-app-options") String lang, @Path("tile-id") String tileID, @Query("config_params") String configParams);

    @GET(AGGREGATOR_PATH + "/{carrierproductversion}/tile/{tile-id}.json")
    Observable<AggregatorTileListResponse.Tiles> getTile(@Path("tile-id") String tileID, @Query("config_params") String configParams);

    @GET(AGGREGATOR_PATH + "/{carrierproductversion}/tile-list-v2/{tile-list-id}.json")
    Observable<AggregatorTileListResponse> getTileListV2(@Path("tile-list-id") String tileList, @QueryMap Map<String, String> queryParams);

    /**
     * The caller passes the complete Authorization header value, and the series and offer ids each
     * go out as a single query value.
     */
    @GET(AGGREGATOR_RECORDING_PATH + "/{profile_id}/scheduled_episodes")
    Single<ScheduledEpisodesResponse> getScheduledSeriesRecordingEpisodes(@Path("profile_id") String profileID, @Header("Authorization") String authorization, @Query("series_ids") String seriesId, @Query("offer_ids") String offerId);

}
