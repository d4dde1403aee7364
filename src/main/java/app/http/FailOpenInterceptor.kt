/*
 * Gives requests whose Retrofit method carries FailOpen a cached fallback. Successful responses
 * are stored in ClientCache. Responses with 404, 408 or any code from 500 up, and IOExceptions,
 * are answered from the cache when an entry exists. intercept chooses the path from the request's
 * Invocation tag, handleResponse decides by status code, and logCacheResult records each cache
 * lookup.
 */
package app.http

import com.symerex.client.cache.ClientCache
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.rest.FailOpen
import retrofit2.Invocation
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * This interceptor has access to the Method reflection class for the request.
 * We use it to check FailOpen annotations and determine if we need to cache the
 * response.
 */
class FailOpenInterceptor(private val cache: ClientCache) : Interceptor {

    private fun handleResponse(response: Response): Response {
        return when (response.code) {
            // On a cache hit the cached response replaces this one, and only then is the original
            // closed, because it is no longer handed on. On a miss the original is returned
            // untouched.
            404, 408 -> cache.find(response).also {
                logCacheResult(response, it, null)
                if (it != null) response.close()
            } ?: response

            in 500..Int.MAX_VALUE -> cache.find(response).also {
                logCacheResult(response, it, null)
                if (it != null) response.close()
            } ?: response

            else -> {
                // Only 2xx responses are stored. Other codes, such as 301, 401 or 403, pass
                // through without touching the cache.
                if (response.isSuccessful) {
                    // A successful response without a body is returned as is, and nothing is
                    // stored.
                    val response_body = response.body
                        ?: return response
                    // string() consumes and closes the body. The same text is therefore both
                    // stored and rebuilt into a fresh body with the original content type, so the
                    // caller does not receive an already-read body.
                    val responseBody = response_body.string()
                    cache.store(responseBody, response)
                    EventHub.getInstance()
                        .debug("ClientCacheInterceptor", "Stored to cache. Response: $response")
                    return response.newBuilder()
                        .body(responseBody.toResponseBody(response_body.contentType()))
                        .build()
                } else
                    response
            }
        }
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        // Retrofit tags each request with an Invocation naming the interface method called.
        // Requests without that tag, or whose method lacks FailOpen, bypass all caching.
        val invocation: Invocation? = request.tag(Invocation::class.java)
        val method = invocation?.method()
        val request_anno = method?.getAnnotation(FailOpen::class.java)
            ?: return chain.proceed(request)

        return try {
            val resp = chain.proceed(request)
            handleResponse(resp)
        } catch (exc: IOException) {
            // An IOException leaves no real response to look up, so a synthetic 500 for the same
            // request serves as the cache key. A hit is returned in place of the failure;
            // otherwise the original exception is rethrown.
            val fakeResponse = Response.Builder()
                .request(request)
                .protocol(Protocol.HTTP_1_1)
                .receivedResponseAtMillis(System.currentTimeMillis())
                .code(500)
                .message(exc.message ?: "")
                .body("Fake 500 error for fetching cached response".toResponseBody("text/html".toMediaType()))
                .header("Cache-Control", "no-cache")
                .build()
            val cacheEntry = cache.find(fakeResponse)
            logCacheResult(response = fakeResponse, cacheEntry = cacheEntry, exc = exc)
            cacheEntry ?: throw exc
        }
    }

    companion object {

        /**
         * The exception text is appended only when exc is non-null, which happens only on the
         * IOException path.
         */
        private fun logCacheResult(response: Response?, cacheEntry: Response?, exc: Exception?) {
            EventHub.getInstance().debug(
                "ClientCacheInterceptor",
                "Searched in cache." +
                    " Response: $response." +
                    " Entry in cache: $cacheEntry. " +
                    (if (exc != null) "Exception: $exc" else "")
            )
        }
    }
}
