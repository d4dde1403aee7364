/*
 * Declares a bodiless HEAD geofence check, plain or with an x-app-options header; since no body
 * comes back, the answer lies in the HTTP status alone.
 */
package com.symerex.platform.core.rest;

import retrofit2.http.HEAD;
import retrofit2.http.Header;
import retrofit2.http.Headers;

import rx.Observable;

/**
 * API interface for the geolocation service.
 */
public interface GeoFenceServiceApi {

    @HEAD("core/v5/location/{carrierproductversion}/geofence.json")
    @Headers({ "Content-Type:application/json" })
    Observable<Void> isGeoFenced();

    @HEAD("core/v5/location/{carrierproductversion}/geofence.json")
    @Headers({ "Content-Type:application/json" })
    Observable<Void> isGeoFenced(@Header(value = "x-app-options") String xAppOptions);
}
