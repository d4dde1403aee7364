package auth.expiry

import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.util.TimeUtils

object AuthExpiryChecker {
    /**
     * True once the access token's lifetime (expires_in seconds) has passed since [timestampSecs],
     * when it was received. A token without a lifetime is not taken as expired.
     */
    @JvmStatic
    fun isAuthExpired(authInfo: AuthenticationInfo, timestampSecs: Long): Boolean {
        val expiresIn = authInfo.authTokenResponse?.expiresIn ?: return false
        return TimeUtils.isExpired(timestampSecs, expiresIn)
    }
}
