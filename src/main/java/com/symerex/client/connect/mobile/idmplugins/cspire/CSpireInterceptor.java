/*
 * Hands each request's chain, cast to RealInterceptorChain, to
 * CSpireIdmPlugin.formContentInterceptor and returns its response.
 */
package com.symerex.client.connect.mobile.idmplugins.cspire;

import okhttp3.internal.http.RealInterceptorChain;

import okhttp3.Interceptor;
import okhttp3.Response;

public final class CSpireInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) {
        return CSpireIdmPlugin.formContentInterceptor((RealInterceptorChain) chain);
    }
}
