package app.http

import com.symerex.client.connect.core.log.EventHub
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.Random

/**
 * To simulate production network conditions during testing, this interceptor
 * supports randomly throw expections or return randomly error responses.
 */
class RandomFailureInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        val request = chain.request()
        // pass the request to the next interceptor on the chain for processing
        val response = chain.proceed(request)

        // randomly insert an error about 20% of the time
        if (chanceRandom.nextDouble() <= 0.2) {
            response.close()
            // The real response has already been received, so the server sees every request even
            // when the caller gets a fault.
            if (typeRandom.nextBoolean()) {
                EventHub.getInstance().error(
                    "RandomHttpError",
                    "throwing fake http 500 error for url : " + request.url
                )
                return Response.Builder()
                    .request(request)
                    .protocol(Protocol.HTTP_1_1)
                    .code(500)
                    .message("FAKE Server Error")
                    .body("Fake 500 error for debugging purposes".toResponseBody("text/html".toMediaType()))
                    .header("Cache-Control", "no-cache")
                    .build()
            } else {
                EventHub.getInstance().error(
                    "RandomIOError",
                    "throwing fake socket timeout error for url : " + request.url
                )
                // Thrown after the call finished, so callers see a timeout for a request that
                // actually completed.
                throw SocketTimeoutException("FAKE IO ERROR")
            }
        }
        return response
    }

    companion object {
        private val chanceRandom = Random()
        // picks the type of error to insert, each at about 10% of total calls.
        private val typeRandom = Random()
    }
}
