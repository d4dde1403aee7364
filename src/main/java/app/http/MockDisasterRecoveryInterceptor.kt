/*
 * Replaces the x-symerex-opmode header on every response with "0" while normalMode is true and "1"
 * otherwise. Code that reads that header later therefore sees the value set by normalMode rather
 * than the server's.
 */
package app.http

import app.flags.FeatureOverrides
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.log.EventHub
import okhttp3.Interceptor
import okhttp3.Response

class MockDisasterRecoveryInterceptor : Interceptor {

    /**
     * Set to true during construction. It is read once per intercepted call, so a change applies
     * to responses intercepted afterwards.
     */
    var normalMode: Boolean

    init {
        FeatureOverrides.getNumberPref(R.string.pref_disaster_toggle_period)
        FeatureOverrides.getStringPref(R.string.pref_disaster_mode)
        normalMode = true
        EventHub.getInstance().debug(
            "MockDisasterRecoveryInterceptor",
            "Overrides initialized. Mode: null"
        )
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val originalResponse = chain.proceed(request)
        val isNormal = normalMode
        return originalResponse.newBuilder()
            .removeHeader("x-symerex-opmode")
            .header("x-symerex-opmode", if (isNormal) "0" else "1")
            .build()
    }
}
