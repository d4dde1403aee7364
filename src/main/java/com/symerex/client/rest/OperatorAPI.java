/*
 * Declares a single Retrofit GET that fetches the operator VID list as one RxJava 1 Single result.
 */
package com.symerex.client.rest;

import com.symerex.client.rest.data.OperatorList;

import retrofit2.http.GET;

import rx.Single;

public interface OperatorAPI {
    String GET_OPERATOR_VIDS_LIST = "/platform/v1/vid/smalloperator";

    // Get operator vids
    @GET(GET_OPERATOR_VIDS_LIST)
    Single<OperatorList> getOperatorVidList();

}
