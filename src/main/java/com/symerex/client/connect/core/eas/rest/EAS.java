/*
 * Retrofit endpoint returning the alerts for one FIPS code as an RxJava 1 Single.
 */
package com.symerex.client.connect.core.eas.rest;

import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Single;

public interface EAS {
    @GET("/core/v5/eas/{carrierproductversion}/alerts/{fipscode}.json")
    Single<Alert> getAlerts(@Path("fipscode") String fipscode);
}
