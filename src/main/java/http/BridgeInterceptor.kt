package http

import buffering.buffer
import java.io.IOException
import java.net.ProtocolException
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http2.ConnectionShutdownException
import okhttp3.internal.http.HttpMethod
import util.ByteUtils

/**
 * Writes the request to the server and reads the response.
 */
class BridgeInterceptor(private val forWebSocket: Boolean) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // Any other chain type fails here with ClassCastException, and a null call fails with
        // NullPointerException.
        chain as InterceptorChain
        val call = chain.call!!
        val exchange = call.d
        val connection = call.g
        var request = chain.request
        val requestBody = request.d
        // Taken before any header is written. It is later stored on the builder next to the
        // receive time.
        val requestStart = System.currentTimeMillis()
        var invokeStartEvent = true
        var responseBuilder: Response.Builder? = null
        var sendRequestException: IOException? = null
        try {
            try {
                exchange.writeRequestHeaders(request)
            } catch (e: IOException) {
                // Each write step passes its failure to call.e before rethrowing, and the outer
                // catch then records it.
                call.e(e)
                throw e
            }
            // A body is written only when the method permits one and requestBody is not null.
            if (HttpMethod.permitsRequestBody(request.b) && requestBody != null) {
                // With "Expect: 100-continue", the response headers are read before the body is sent.
                if ("100-continue".equals(request.a("Expect"), ignoreCase = true)) {
                    try {
                        exchange.flushRequest()
                    } catch (e: IOException) {
                        call.e(e)
                        throw e
                    }

                    responseBuilder = call.d(true)
                    invokeStartEvent = false
                }

                if (responseBuilder == null) {
                    // A duplex body is flushed and left open for further writes, while any other
                    // body is closed once written.
                    if (requestBody.isDuplex()) {
                        try {
                            exchange.flushRequest()
                        } catch (e: IOException) {
                            call.e(e)
                            throw e
                        }

                        val bufferedRequestBody = buffer(call.b(request, true))
                        requestBody.writeTo(bufferedRequestBody)
                    } else {
                        val bufferedRequestBody = buffer(call.b(request, false))
                        requestBody.writeTo(bufferedRequestBody)
                        bufferedRequestBody.close()
                    }
                } else {
                    call.a.f(call, true, false, null)
                    if (connection.g == null) {
                        exchange.connection().l()
                    }
                }
            } else {
                call.a.f(call, true, false, null)
            }

            // Skipped for duplex bodies, because their stream stays open.
            if (requestBody == null || !requestBody.isDuplex()) {
                try {
                    exchange.finishRequest()
                } catch (e: IOException) {
                    call.e(e)
                    throw e
                }
            }
        } catch (e: IOException) {
            sendRequestException = e
        }

        // A shutdown, or call.f being false, ends the call at once. Otherwise the response is
        // still read despite the write failure.
        if (sendRequestException != null) {
            if (sendRequestException is ConnectionShutdownException) {
                throw sendRequestException
            }

            if (!call.f) {
                throw sendRequestException
            }
        }

        try {
            if (responseBuilder == null) {
                responseBuilder = call.d(false)!!
                if (invokeStartEvent) {
                    invokeStartEvent = false
                }
            }

            responseBuilder.a = request
            responseBuilder.e = connection.e
            responseBuilder.k = requestStart
            responseBuilder.l = System.currentTimeMillis()
            var response = responseBuilder.b()

            var code = response.e
            // A 100 or a 102–199 code triggers exactly one more read. A 101 is not re-read.
            if (code == 100 || code in 102..199 ) {
                responseBuilder = call.d(false)!!

                responseBuilder.a = request
                responseBuilder.e = connection.e
                responseBuilder.k = requestStart
                responseBuilder.l = System.currentTimeMillis()
                response = responseBuilder.b()

                code = response.e
            }

            // A 101 on a web socket gets ByteUtils.EMPTY_BODY. Every other response gets its body
            // from call.c.
            response = if (forWebSocket && code == 101) {
                // 101 on a web socket: the response gets an empty body
                Response.Builder(response).apply { g = ByteUtils.EMPTY_BODY }.b()
            } else {
                Response.Builder(response).apply { g = call.c(response) }.b()
            }

            // Triggered when either the request or the response carries "Connection: close".
            if ("close".equals(response.b.a("Connection"), ignoreCase = true) ||
                "close".equals(response.header("Connection"), ignoreCase = true)
            ) {
                exchange.connection().l()
            }

            // For example, a 204 with Content-Length 10 throws. A missing body or an unknown
            // length (-1) passes.
            if ((code == 204 || code == 205) && (response.r?.contentLength() ?: -1L) > 0L) {
                throw ProtocolException(
                    "HTTP $code had non-zero Content-Length: ${response.r?.contentLength()}"
                )
            }

            return response
        } catch (e: IOException) {
            // A read error that follows a write error is attached to the write error, and the
            // write error is the one thrown.
            if (sendRequestException != null) {
                sendRequestException.addSuppressed(e)
                throw sendRequestException
            }
            throw e
        }
    }
}
