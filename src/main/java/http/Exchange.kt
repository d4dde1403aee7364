/*
 * Declares the request-side writes and response-side reads of a single exchange over a
 * RealConnection, plus cancellation.
 */
package http

import java.io.IOException
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.connection.RealConnection
import okio.Sink
import okio.Source

/**
 * Request and response I/O used by [BridgeInterceptor].
 */
interface Exchange {

    fun connection(): RealConnection

    @Throws(IOException::class)
    fun writeRequestHeaders(request: Request)

    @Throws(IOException::class)
    fun createRequestBody(request: Request, contentLength: Long): Sink

    @Throws(IOException::class)
    fun flushRequest()

    @Throws(IOException::class)
    fun finishRequest()


    /**
     * The result is nullable, so callers must handle null before they build a response.
     */
    fun readResponseHeaders(expectContinue: Boolean): Response.Builder?


    fun reportedContentLength(response: Response): Long

    @Throws(IOException::class)
    fun openResponseBody(response: Response): Source

    fun cancel()

}
