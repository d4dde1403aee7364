package com.symerex.client.rest

import com.symerex.client.rest.diagcodes.addMobiCallAdapterFactories
import com.symerex.client.rest.interceptors.CarrierProductInterceptor
import com.symerex.client.rest.interceptors.CurlLoggerInterceptor
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Cache
import okhttp3.Dns
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Retrofit services on the MOBI host of the given settings. Every call goes through the
 * "{carrierproductversion}" rewrite and the logging headers, then the interceptors of the
 * builder; curl logging and Stetho are added when set up process-wide.
 */
class MobiRestConnector private constructor(
    @JvmField val settings: MobiRestSettings,
    @JvmField val httpClient: OkHttpClient
) {
    constructor(settings: MobiRestSettings) : this(settings, Builder().client(settings))

    private val retrofit: Retrofit = getRetrofit(httpClient)

    val coreServices: CoreAPI by lazy { getNewService(CoreAPI::class.java) }
    val guideServices: GuideAPI by lazy { getNewService(GuideAPI::class.java) }

    /** A Retrofit on this connector's host over the given client. */
    fun getRetrofit(client: OkHttpClient): Retrofit = Retrofit.Builder()
        .baseUrl(settings.baseUrl)
        .client(client)
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .addMobiCallAdapterFactories()
        .build()

    fun <T> getNewService(service: Class<T>): T = retrofit.create(service)

    class Builder {
        private var cache: Cache? = null
        private var dns: Dns? = null
        private val appInterceptors = ArrayList<Interceptor>()
        private val networkInterceptors = ArrayList<Interceptor>()

        fun cache(cache: Cache?): Builder = apply { this.cache = cache }
        fun dns(dns: Dns): Builder = apply { this.dns = dns }
        fun addAppInterceptor(interceptor: Interceptor): Builder = apply { appInterceptors.add(interceptor) }
        fun addNetworkInterceptor(interceptor: Interceptor): Builder = apply { networkInterceptors.add(interceptor) }

        fun build(settings: MobiRestSettings?): MobiRestConnector {
            val s = settings ?: throw IllegalArgumentException("settings")
            return MobiRestConnector(s, client(s))
        }

        internal fun client(settings: MobiRestSettings): OkHttpClient {
            val builder = OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .cache(cache ?: defaultCache)
            dns?.let { builder.dns(it) }
            // Calls on the host the connector was built for go where the settings point when they are sent.
            val builtFor = settings.baseUrl.toHttpUrl()
            builder.addInterceptor { chain ->
                val url = chain.request().url
                val now = settings.baseUrl.toHttpUrl()
                if (url.host != builtFor.host || url.port != builtFor.port || now == builtFor) chain.proceed(chain.request())
                else chain.proceed(chain.request().newBuilder().url(url.newBuilder().scheme(now.scheme).host(now.host).port(now.port).build()).build())
            }
            builder.addInterceptor(CarrierProductInterceptor(settings))
            builder.addInterceptor(LoggingHeadersInterceptor())
            appInterceptors.forEach { builder.addInterceptor(it) }
            if (curlLogEnabled || curlLogCheck()) {
                builder.addInterceptor(logger?.let { CurlLoggerInterceptor(it) } ?: CurlLoggerInterceptor())
            }
            networkInterceptors.forEach { builder.addNetworkInterceptor(it) }
            stethoInterceptor?.let { builder.addNetworkInterceptor(it) }
            return builder.build()
        }
    }

    companion object {
        /** Cache-Control sent with cacheable guide calls: answers up to five minutes old are used. */
        const val CACHE_TIME_DEFAULT = "max-age=300"
        private const val TIMEOUT_SECONDS = 30L

        @Volatile private var defaultCache: Cache? = null
        @Volatile private var stethoInterceptor: Interceptor? = null
        @Volatile private var logger: CurlLoggerInterceptor.Logger? = null
        @Volatile private var curlLogEnabled = false
        @Volatile private var curlLogCheck: () -> Boolean = { false }

        /** Adds (or with a null value removes) a header sent on every call. */
        @JvmStatic
        fun setLoggingHeader(name: String, value: String?) = LoggingHeadersInterceptor.setLoggingHeader(name, value)

        @JvmStatic
        fun setSessionId(sessionId: UUID) = LoggingHeadersInterceptor.setSessionId(sessionId)

        @JvmStatic
        fun setUserAgent(userAgent: String) = LoggingHeadersInterceptor.setUserAgent(userAgent)

        @JvmStatic
        fun setDefaultCache(cache: Cache?) {
            defaultCache = cache
        }

        @JvmStatic
        fun setStethoInterceptor(interceptor: Interceptor?) {
            stethoInterceptor = interceptor
        }

        @JvmStatic
        fun setLogger(curlLogger: CurlLoggerInterceptor.Logger?) {
            logger = curlLogger
        }

        /** Curl logging of the connectors built later: on when enabled, or while check says so. */
        @JvmStatic
        fun setEnableCurlLog(enabled: Boolean, check: () -> Boolean) {
            curlLogEnabled = enabled
            curlLogCheck = check
        }
    }
}
