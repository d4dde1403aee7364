package com.symerex.platform.guide.rest;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Retrofit interface for the v5.1 shared reference details. It takes only regions, ids and
 * include_assets, so the on-demand and metadata root filters of the v5.2 form cannot be sent
 * through it.
 */
public interface SharedRefEndpointV51Api {
  /**
   * 
   * Shared Content Details
   * 
   * @param regions <p>Regions delimited by commas</p>
   * @param sharedRefIds <p>Shared REF Ids delimited by commas</p>
   * @param includeAssets <p>Include Shared REF Assets</p>
   * @return Observable&lt;Object&gt;
   */
  
  @Headers({
    "Content-Type:application/json"
  })
  @GET("guide/v5.1/lineup/{carrierproductversion}/shared_ref/details.json")
  Observable<Object> getSharedRefDetails(
    @Query("regions") String regions, @Query("shared_ref_ids") String sharedRefIds, @Query("include_assets") Boolean includeAssets
  );

  /**
   * 
   * Shared Content Details
   * 
   * @param xAppOptions <p>Value of the x-app-options header</p>
   * @param regions <p>Regions delimited by commas</p>
   * @param sharedRefIds <p>Shared REF Ids delimited by commas</p>
   * @param includeAssets <p>Include Shared REF Assets</p>
   * @return Observable&lt;Object&gt;
   */
  
  @Headers({
    "Content-Type:application/json"
  })
  @GET("guide/v5.1/lineup/{carrierproductversion}/shared_ref/details.json")
  Observable<Object> getSharedRefDetails(
    @Header("x-app-options") String xAppOptions, @Query("regions") String regions, @Query("shared_ref_ids") String sharedRefIds, @Query("include_assets") Boolean includeAssets
  );
  
}
