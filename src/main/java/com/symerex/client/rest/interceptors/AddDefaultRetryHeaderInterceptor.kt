/*
 * Forces every outgoing request to carry exactly one retry-count header with the value "0",
 * dropping any value already set before passing it on.
 */
package com.symerex.client.rest.interceptors

import okhttp3.Interceptor
import okhttp3.Response

class AddDefaultRetryHeaderInterceptor : Interceptor {
  override fun intercept(chain: Interceptor.Chain): Response {
    val originalRequest = chain.request()
    val withHeadersRequest = originalRequest.newBuilder()
      .removeHeader("x-symerex-client-retry-count")
      .addHeader("x-symerex-client-retry-count", "0")
      .build()
    return chain.proceed(withHeadersRequest)
  }
}
