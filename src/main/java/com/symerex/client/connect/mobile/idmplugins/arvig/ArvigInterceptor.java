package com.symerex.client.connect.mobile.idmplugins.arvig;

import okhttp3.internal.http.RealInterceptorChain;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Adds the Arvig auth step to OkHttp requests by passing the chain to the plugin.
 */
public final class ArvigInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws java.io.IOException {
        return chain.proceed(chain.request().newBuilder().removeHeader("Content-Type").addHeader("Content-Type", "application/json").build());
    }
}
