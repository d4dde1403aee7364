/*
 * Lets each request proceed unchanged. When the response carries the x-symerex-opmode header, it
 * logs the value, parses it as an integer and pushes it into the disaster recovery manager's
 * stateSubject. The response is returned as received.
 */
package app.http

import com.symerex.client.connect.core.dr.DisasterRecoveryManager
import com.symerex.client.connect.core.log.EventHub
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class DisasterRecoveryInterceptor(private val disasterRecoveryManager: DisasterRecoveryManager) : Interceptor {

    /**
     * Interceptor checks for the x-symerex-opmode header and passes its value on
     * each time it is present
     */
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val originalResponse = chain.proceed(request)
        val header = originalResponse.header("x-symerex-opmode")
        if (header != null) {
            EventHub.getInstance().debug("DisasterRecoveryInterceptor", "Header value for disaster recovery $header")
            // For example, a header of "1" emits state 1. A value that is not a plain integer
            // makes parseInt throw NumberFormatException, which leaves intercept without returning
            // the response.
            val state = Integer.parseInt(header)
            disasterRecoveryManager.stateSubject.onNext(state)
        }
        return originalResponse
    }
}
