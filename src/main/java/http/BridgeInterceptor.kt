/*
 * Sends the request through the chain's exchange and builds the response from what the server
 * returns. Request headers go first, and the body follows unless an "Expect: 100-continue" request
 * gets a final response early. The response headers are then read, one informational response is
 * skipped, and the body is attached. A send failure is held back when the call has already
 * recorded a failure, so the server's response can still be read; if that read fails too, the send
 * error is thrown with the read error suppressed. Connection: close, or an early response on a
 * non-multiplexed connection, bars the connection from new exchanges.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package http

import okio.buffer
import java.io.IOException
import java.net.ProtocolException
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http2.ConnectionShutdownException
import okhttp3.internal.EMPTY_RESPONSE
import okhttp3.internal.http.HttpMethod
import okhttp3.internal.http.RealInterceptorChain

/**
 * Writes the request to the server and reads the response.
 */
class BridgeInterceptor(private val forWebSocket: Boolean) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        chain as RealInterceptorChain
        // The `!!` throws NullPointerException if the chain carries no exchange.
        val call = chain.exchange!!
        val exchange = call
        val connection = call.connection
        var request = chain.request()
        val requestBody = request.body
        val requestStart = System.currentTimeMillis()
        var invokeStartEvent = true
        var responseBuilder: Response.Builder? = null
        var sendRequestException: IOException? = null
        try {
            try {
                exchange.writeRequestHeaders(request)
            } catch (e: IOException) {
                throw e
            }
            if (HttpMethod.permitsRequestBody(request.method) && requestBody != null) {
                // With "Expect: 100-continue", the response headers are read before the body is sent.
                if ("100-continue".equals(request.header("Expect"), ignoreCase = true)) {
                    try {
                        exchange.flushRequest()
                    } catch (e: IOException) {
                        throw e
                    }

                    // With expectContinue true, a null result means the server answered 100
                    // Continue and the body is sent; a non-null builder is the final response, and
                    // the body is skipped below.
                    responseBuilder = call.readResponseHeaders(true)
                    invokeStartEvent = false
                }

                if (responseBuilder == null) {
                    // A duplex body keeps its sink open after this first write, which is also why
                    // finishRequest is skipped for duplex bodies further down.
                    if (requestBody.isDuplex()) {
                        try {
                            exchange.flushRequest()
                        } catch (e: IOException) {
                            throw e
                        }

                        val bufferedRequestBody = call.createRequestBody(request, true).buffer()
                        requestBody.writeTo(bufferedRequestBody)
                    } else {
                        val bufferedRequestBody = call.createRequestBody(request, false).buffer()
                        requestBody.writeTo(bufferedRequestBody)
                        bufferedRequestBody.close()
                    }
                } else {
                    call.noRequestBody()
                    // The announced body was never sent, so an HTTP/1 connection cannot carry
                    // another request after it; a multiplexed connection keeps its other streams,
                    // which are independent.
                    if (!connection.isMultiplexed) {
                        call.noNewExchangesOnConnection()
                    }
                }
            } else {
                call.noRequestBody()
            }

            if (requestBody == null || !requestBody.isDuplex()) {
                try {
                    exchange.finishRequest()
                } catch (e: IOException) {
                    throw e
                }
            }
        } catch (e: IOException) {
            sendRequestException = e
        }

        if (sendRequestException != null) {
            if (sendRequestException is ConnectionShutdownException) {
                throw sendRequestException
            }

            // A send error is deferred only when the call has recorded a failure; otherwise it is
            // thrown now and no response is read.
            if (!call.hasFailure) {
                throw sendRequestException
            }
        }

        try {
            if (responseBuilder == null) {
                responseBuilder = call.readResponseHeaders(false)!!
                if (invokeStartEvent) {
                    invokeStartEvent = false
                }
            }

            responseBuilder.request(request)
            responseBuilder.handshake(connection.handshake())
            responseBuilder.sentRequestAtMillis(requestStart)
            responseBuilder.receivedResponseAtMillis(System.currentTimeMillis())
            var response = responseBuilder.build()

            var code = response.code
            // A single informational response (100 or 102 to 199) is dropped and the next headers
            // are read, so 103 followed by 200 yields the 200; 101 is excluded so a web-socket
            // upgrade passes through.
            if (code == 100 || code in 102..199 ) {
                responseBuilder = call.readResponseHeaders(false)!!

                responseBuilder.request(request)
                responseBuilder.handshake(connection.handshake())
                responseBuilder.sentRequestAtMillis(requestStart)
                responseBuilder.receivedResponseAtMillis(System.currentTimeMillis())
                response = responseBuilder.build()

                code = response.code
            }

            response = if (forWebSocket && code == 101) {
                // 101 on a web socket: the response gets an empty body
                response.newBuilder().body(EMPTY_RESPONSE).build()
            } else {
                response.newBuilder().body(call.openResponseBody(response)).build()
            }

            if ("close".equals(response.request.header("Connection"), ignoreCase = true) ||
                "close".equals(response.header("Connection"), ignoreCase = true)
            ) {
                call.noNewExchangesOnConnection()
            }

            // A missing body or an unknown length gives -1, so only a positive declared length
            // fails; a 204 carrying Content-Length: 10 throws here.
            if ((code == 204 || code == 205) && (response.body?.contentLength() ?: -1L) > 0L) {
                throw ProtocolException(
                    "HTTP $code had non-zero Content-Length: ${response.body?.contentLength()}"
                )
            }

            return response
        } catch (e: IOException) {
            // When sending had failed too, the send error is the one thrown, with the read error
            // attached as suppressed.
            if (sendRequestException != null) {
                sendRequestException.addSuppressed(e)
                throw sendRequestException
            }
            throw e
        }
    }
}
