package com.symerex.platform.guide.rest;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Retrofit interface for the v5.2 shared reference details, which adds include_ovd and
 * metadata_root_ids on top of the v5.1 form. Regions, shared ref ids and metadata root ids each
 * travel as one comma-delimited string. The Boolean flags are omitted from the query when they are
 * null.
 */
public interface SharedRefEndpointApi {
  /**
   * 
   * Shared Content Details
   * 
   * @param regions <p>Regions delimited by commas</p>
   * @param sharedRefIds <p>Shared REF Ids delimited by commas</p>
   * @param includeAssets <p>Include Shared REF Assets</p>
   * @param includeOvd <p>Include ON DEMAND contents</p>
   * @param metadataRootIds <p>Metadata Root Ids delimited by commas</p>
   * @return Observable&lt;Object&gt;
   */
  
  @Headers({
    "Content-Type:application/json"
  })
  @GET("guide/v5.2/lineup/{carrierproductversion}/shared_ref/details.json")
  Observable<Object> getSharedRefDetails(
    @Query("regions") String regions, @Query("shared_ref_ids") String sharedRefIds, @Query("include_assets") Boolean includeAssets, @Query("include_ovd") Boolean includeOvd, @Query("metadata_root_ids") String metadataRootIds
  );

  /**
   * 
   * Shared Content Details
   * 
   * @param xAppOptions <p>Value of the x-app-options header</p>
   * @param regions <p>Regions delimited by commas</p>
   * @param sharedRefIds <p>Shared REF Ids delimited by commas</p>
   * @param includeAssets <p>Include Shared REF Assets</p>
   * @param includeOvd <p>Include ON DEMAND contents</p>
   * @param metadataRootIds <p>Metadata Root Ids delimited by commas</p>
   * @return Observable&lt;Object&gt;
   */
  
  @Headers({
    "Content-Type:application/json"
  })
  @GET("guide/v5.2/lineup/{carrierproductversion}/shared_ref/details.json")
  Observable<Object> getSharedRefDetails(
    @Header("x-app-options") String xAppOptions, @Query("regions") String regions, @Query("shared_ref_ids") String sharedRefIds, @Query("include_assets") Boolean includeAssets, @Query("include_ovd") Boolean includeOvd, @Query("metadata_root_ids") String metadataRootIds
  );
  
}
