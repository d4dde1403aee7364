/*
 * Rewrites request URLs that contain a literal "{carrierproductversion}" path segment, putting the
 * configured carrier product version in its place. Requests without that segment pass through
 * unchanged, and only the first such segment is replaced.
 */
package com.symerex.client.rest.interceptors

import com.symerex.client.rest.MobiRestSettings
import okhttp3.Interceptor
import okhttp3.Response

open class CarrierProductInterceptor(
  private val restSettings: MobiRestSettings
) : Interceptor {
  override fun intercept(chain: Interceptor.Chain): Response {
    val original = chain.request()
    val pathSegments = original.url.pathSegments
    val carrierProductVersionIndex = pathSegments.indexOf("{carrierproductversion}")
    return if (carrierProductVersionIndex != -1) {
      val builder = original.url.newBuilder()
      // Removing from the last index downward keeps earlier indices valid. Example: with segments
      // [api, {carrierproductversion}, items] and version "v2/prod", the builder is cut to [api],
      // then gets [api, v2, prod], then [api, v2, prod, items].
      for (i in (pathSegments.size - 1) downTo carrierProductVersionIndex) builder.removePathSegment(i)
      // addPathSegments splits on slashes, so the version may span several segments.
      builder.addPathSegments(restSettings.carrierProductVersion)
      for (i in (carrierProductVersionIndex + 1) until pathSegments.size) builder.addPathSegment(pathSegments[i])
      chain.proceed(original.newBuilder().url(builder.build()).build())
    } else {
      chain.proceed(original)
    }
  }
}
