/*
 * Declares a Retrofit lookup of a DmaResponse by zip code or client IP, plus an overload that also
 * sends an x-app-options header.
 */
package com.symerex.platform.core.rest;

import com.symerex.platform.core.dto.DmaResponse;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Query;

import rx.Observable;

/**
 * API interface for the DMA service.
 */
public interface DmaServiceApi {
    /**
     * Null arguments are dropped from the request, so a caller can send only zip, or only the ip
     * query and the X-Forwarded-For header.
     */
    @GET("core/v5/{carrierproductversion}/dma.json")
    @Headers({ "Content-Type:application/json" })
    Observable<DmaResponse> getDMA(@Query(value = "zip") String zipCode, @Header(value = "X-Forwarded-For") String forwardedFor, @Query(value = "ip") String clientIp);

    @GET("core/v5/{carrierproductversion}/dma.json")
    @Headers({ "Content-Type:application/json" })
    Observable<DmaResponse> getDMA(@Header(value = "x-app-options") String xAppOptions,
                                   @Query(value = "zip") String zipCode, @Header(value = "X-Forwarded-For") String forwardedFor, @Query(value = "ip") String clientIp);
}
