package com.symerex.platform.guide.rest;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Retrofit interface for the v5.2 series details lookup under the lineup path. Unlike the search
 * interfaces, the two include flags are typed as Boolean. Retrofit writes them as the text true or
 * false, and leaves them out when they are null. The series and metadata root ids are sent as
 * single comma-delimited strings, which the caller joins before the call.
 */
public interface SearchSeriesDetailsApi {
  /**
   * 
   * Series Details
   * 
   * @param seriesIds <p>Series Ids delimited by commas</p>
   * @param includeChildren <p>Include Series children</p>
   * @param includeOvd <p>Include ON DEMAND contents</p>
   * @param metadataRootIds <p>Metadata Root Ids delimited by commas</p>
   * @return Observable&lt;Object&gt;
   */
  
  @Headers({
    "Content-Type:application/json"
  })
  @GET("guide/v5.2/lineup/{carrierproductversion}/series/details.json")
  Observable<Object> searchSeriesDetails(
    @Query("series_ids") String seriesIds, @Query("include_children") Boolean includeChildren, @Query("include_ovd") Boolean includeOvd, @Query("metadata_root_ids") String metadataRootIds
  );

  /**
   * 
   * Series Details
   * 
   * @param xAppOptions <p>Value of the x-app-options header</p>
   * @param seriesIds <p>Series Ids delimited by commas</p>
   * @param includeChildren <p>Include Series children</p>
   * @param includeOvd <p>Include ON DEMAND contents</p>
   * @param metadataRootIds <p>Metadata Root Ids delimited by commas</p>
   * @return Observable&lt;Object&gt;
   */
  
  @Headers({
    "Content-Type:application/json"
  })
  @GET("guide/v5.2/lineup/{carrierproductversion}/series/details.json")
  Observable<Object> searchSeriesDetails(
    @Header("x-app-options") String xAppOptions, @Query("series_ids") String seriesIds, @Query("include_children") Boolean includeChildren, @Query("include_ovd") Boolean includeOvd, @Query("metadata_root_ids") String metadataRootIds
  );
  
}
