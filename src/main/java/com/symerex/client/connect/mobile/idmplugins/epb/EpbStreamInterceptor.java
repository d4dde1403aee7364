/*
 * Adds JSON Content-Type and Accept headers to each request by handing the chain, cast to
 * RealInterceptorChain, to EpbStreamIdmPlugin.addJsonHeaders.
 */
package com.symerex.client.connect.mobile.idmplugins.epb;

import okhttp3.internal.http.RealInterceptorChain;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public final class EpbStreamInterceptor implements Interceptor {
    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        return EpbStreamIdmPlugin.addJsonHeaders((RealInterceptorChain) chain);
    }
}
