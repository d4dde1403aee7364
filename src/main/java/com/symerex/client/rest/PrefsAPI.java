/*
 * Declares Retrofit calls for a profile's recents in the prefs service: add, remove, list and
 * history lookup. Paths are built by joining string constants. Each call takes the profile id as a
 * path value and the Authorization header value from the caller.
 */
package com.symerex.client.rest;

import com.symerex.client.rest.data.RecentsPostData;
import com.symerex.client.rest.data.RecentsResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Completable;
import rx.Observable;

public interface PrefsAPI {
    String RECENT_HOST = "/core/v5.1/prefs";

    String CARRIER_PROD_VER = "/{carrierproductversion}";
    String PROFILE_ID_PATH = "/{profile_id}";
    String RECENT_ROOT = RECENT_HOST + CARRIER_PROD_VER;
    /**
     * Expands to /core/v5.1/prefs/{carrierproductversion}/{profile_id}, so both placeholders
     * appear in every recents URL built from it.
     */
    String RECENT_SUB_URL = RECENT_ROOT + "/{profile_id}";

    String ADD_RECENT_URL = RECENT_SUB_URL + "/recents.json";
    /**
     * Same path as ADD_RECENT_URL; only the HTTP method (POST or GET) tells the two requests
     * apart.
     */
    String GET_RECENT_URL = RECENT_SUB_URL + "/recents.json";
    String GET_RECENT_HISTORY = RECENT_SUB_URL + "/recents/history.json";
    String DELETE_RECENT_URL = RECENT_SUB_URL + "/recents/{recent_id}.json";
    String REF_TYPE = "/{ref_type}";

    @POST(ADD_RECENT_URL)
    Completable addRecents(@Path("profile_id") String profileId, @retrofit2.http.Header("Authorization") String authHash, @Body RecentsPostData data);

    /**
     * recentId fills the {recent_id} segment of the .json path.
     */
    @DELETE(DELETE_RECENT_URL)
    Completable removeRecents(@Path("profile_id") String profileId, @retrofit2.http.Header("Authorization") String authHash, @Path("recent_id") String recentId);

    /**
     * Every parameter is a String, and each one is sent as the query key shown in its annotation,
     * for example pageSize as length.
     */
    @Headers("Cache-Control: no-cache")
    @GET(GET_RECENT_URL)
    Observable<RecentsResponse> getRecents(@Path("profile_id") String profileId, @retrofit2.http.Header("Authorization") String authHash,
                                           @Query("category") String category, @Query("completed") String completed,
                                           @Query("ref_type") String refType, @Query("lineup") String lineup,
                                           @Query("length") String pageSize);

    /**
     * Returns a plain Retrofit Call rather than an Rx type, so the caller must execute or enqueue
     * it. All the ids travel in the single recent_id_list query string.
     */
    @Headers("Cache-Control: no-cache")
    @GET(GET_RECENT_HISTORY)
    Call<RecentsResponse> getRecentsHistory(@Path("profile_id") String profileId, @retrofit2.http.Header("Authorization") String authHash, @Query("recent_id_list") String recentIdList);


}
