package ottsignup

import com.symerex.client.connect.core.ServiceAccessor
import com.symerex.client.util.StringUtils

/** The OTT sign-up step: whether the operator offers it, its page and how long the page may load. */
class OttSignUpModel {
    private val config = ServiceAccessor.getClientConfig()

    val pageUrl: String
        get() = config.getString("ott_signup_page_url")

    /** Load timeout of the page, in seconds. */
    val timeoutSeconds: Int
        get() = config.getInt("ott_signup_page_timeout_duration")

    val isOttSignupSupported: Boolean
        get() = config.getBoolean("enable_ott_signup_screen") && StringUtils.isNotEmpty(pageUrl)

    var isLoaded = false
        private set

    fun setLoaded(loaded: Boolean) {
        isLoaded = loaded
    }
}
