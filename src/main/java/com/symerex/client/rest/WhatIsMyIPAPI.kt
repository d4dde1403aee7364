/*
 * Retrofit call that fetches the caller's IP address from the location service.
 */
package com.symerex.client.rest

import com.symerex.client.rest.data.WhatIsMyIpApiResponse

import retrofit2.http.GET
import retrofit2.http.Path

import rx.Single

interface WhatIsMyIPAPI {

    /**
     * encoded = true inserts the value unescaped, so slashes in it form extra path segments.
     */
    @GET("/core/v1/location/{carrierproductversion}/ip_address")
    fun getEchoIp(
        @Path(
            "carrierproductversion",
            encoded = true
        ) carrierproductversion: String
    ): Single<WhatIsMyIpApiResponse>
}
