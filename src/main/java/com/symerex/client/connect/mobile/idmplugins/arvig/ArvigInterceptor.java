package com.symerex.client.connect.mobile.idmplugins.arvig;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Forces a JSON content type on every request to the Arvig OAuth service.
 */
public final class ArvigInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws java.io.IOException {
        return chain.proceed(chain.request().newBuilder().removeHeader("Content-Type").addHeader("Content-Type", "application/json").build());
    }
}
