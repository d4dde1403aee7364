/*
 * Gzips request bodies before sending. Requests with no body, or with a Content-Encoding already
 * set, pass through unchanged. Other bodies are compressed completely into memory and sent with
 * gzip Content-Encoding and Content-Type headers.
 */
package app.http

import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer
import java.io.IOException

/**
 * This Interceptor will gzip post content and set content encoding if content encoding not set
 */
class GzipRequestInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        if (originalRequest.body == null || originalRequest.header("Content-Encoding") != null) {
            return chain.proceed(originalRequest)
        }

        val compressedRequest = originalRequest.newBuilder()
            .header("Content-Encoding", "gzip")
            .header("Content-Type", "application/gzip")

        val gzipRequestBody = GzipRequestBody(originalRequest.body)
        val buffer = Buffer()
        // Compressing into a Buffer first gives BufferedRequestBody a real length, the buffer
        // size, in place of GzipRequestBody's -1. OkHttp can then send a Content-Length header.
        gzipRequestBody.writeTo(buffer)
        val bufferRequestBody = BufferedRequestBody(gzipRequestBody, buffer)

        // The original HTTP method is kept; only the body is replaced.
        compressedRequest.method(
            originalRequest.method,
            bufferRequestBody
        )
        return chain.proceed(compressedRequest.build())
    }
}
