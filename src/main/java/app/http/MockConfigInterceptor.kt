/*
 * Passes every request to the next interceptor and returns its response unchanged. The constructor
 * only reads three mock-error feature override preferences.
 */
package app.http

import app.flags.FeatureOverrides
import com.fortcollins.tv.platform.R
import okhttp3.Interceptor
import okhttp3.Response

class MockConfigInterceptor : Interceptor {

    init {
        FeatureOverrides.getStringPref(R.string.pref_config_mock_error_url)
        FeatureOverrides.getNumberPref(R.string.pref_config_mock_error_code)
        FeatureOverrides.getStringPref(R.string.pref_config_mock_response_error_code)
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(chain.request())
    }
}
