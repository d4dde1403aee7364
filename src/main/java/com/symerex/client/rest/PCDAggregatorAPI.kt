/*
 * Retrofit declaration of the aggregator endpoints that fetch a carousel or a screen for a
 * profile, each returned as an RxJava Observable. Callers pass the Authorization header and an
 * optional echo IP header. The carousel call takes its filters as a free-form map, while the
 * screen call spells out each supported filter as its own query parameter.
 */
package com.symerex.client.rest

import com.symerex.client.rest.data.Carousel
import com.symerex.client.rest.data.Screen

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

import rx.Observable

interface PCDAggregatorAPI {

   /**
    * The leading slash makes Retrofit resolve this path from the host root and drop any path on
    * the base URL. The screen endpoint below works the same way.
    */
   @GET("/aggregator/v1/carousels/{carrierproductversion}/{profileId}/{carousel_name}.json")
   fun getCarouselDetails(
       @Path("profileId") profileId: String,
       @Path("carousel_name") carouselName: String,
       @Header("Authorization") authHeader: String,
       @Header("x-symerex-echo-ip") echoIp:String?,
       @QueryMap queryParams: Map<String, String?>
   ):Observable<Carousel>

   /**
    * Every query parameter here is nullable, and Retrofit leaves a null one out of the URL, so
    * callers set only the filters they need. Non-string values such as include_ad_details and
    * dev_lat are written with toString.
    */
   @GET("/aggregator/v1/screens/{carrierproductversion}/{profileId}/{screen_name}.json")
   fun getScreenDetails(
       @Path("profileId") profileId: String,
       @Path("screen_name") screenName: String,
       @Header("Authorization") authHeader: String,
       @Header("x-symerex-echo-ip") echoIp:String?,
       @Query("offer_ids") offerIdList: String?,
       @Query("region") region: String?,
       @Query("lineup") serviceLineUp: String?,
       @Query("network") network: String?,
       @Query("rating") rating: String?,
       @Query("provider_id") providerId: String?,
       @Query("genres") genredList: String?,
       @Query("person_id") personId: String?,
       @Query("page_cursor") pageCursor: String?,
       @Query("length") length: String?,
       @Query("asset_count") assetCount: String?,
       @Query("is_beta") isBeta: String?,
       @Query("is_out_of_home_enabled") isOutOfHomeEnabled: String?,
       @Query("include_ad_details") includeAdDetails: Boolean?,
       @Query("app_name") appName: String?,
       @Query("app_type") appType: String?,
       @Query("device_id") deviceId: String?,
       @Query("dev_lat") deviceLatitude: Int?,
       @Query("device_type") deviceType: String?,
       @Query("mvpd") mvpd: String?,
       @Query("size") size: String?,
       @Query("device_lang") deviceLang: String?,
       @Query("device_country") deviceCountry: String?,
       @Query("device_make") deviceMake: String?,
       @Query("device_model") deviceModel: String?,
       @Query("device_brand") deviceBrand: String?,
       @Query("platform") platform: String?,
       @Query("correlator") adCorrelator: String?,
       @Query("organization") organization: String?,
       @Query("locale_lang") locale_lang: String?,
       @Query("locale_country") locale_country:String?,
       ):Observable<Screen>


}
