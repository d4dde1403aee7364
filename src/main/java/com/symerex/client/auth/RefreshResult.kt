/*
 * Holds the outcome of a refresh: either an error, or auth info together with the timestamp it was
 * stored at. `of` turns invalid info into the `NoTokenToRefresh` error result.
 */
package com.symerex.client.auth

import com.symerex.client.auth.data.AuthenticationInfo
import auth.expiry.AuthExpiryChecker

data class RefreshResult(val error: Throwable?, val authInfo: AuthenticationInfo?, val timestampSecs: Long?) {
    /** A failed refresh that carries only its error. */
    constructor(error: Throwable) : this(error, null, null)

    /**
     * Usable needs non-null valid info, a non-null timestamp and no expiry at that timestamp.
     * Valid info with a null timestamp, for example, is not usable.
     */
    val isUsable: Boolean
        get() = authInfo != null && authInfo.isValid() && timestampSecs != null &&
            !AuthExpiryChecker.isAuthExpired(authInfo, timestampSecs)

    companion object {
        @JvmStatic
        fun noTokenToRefresh(): RefreshResult = RefreshResult(NoTokenToRefresh(), null, null)

        @JvmStatic
        fun of(authInfo: AuthenticationInfo, timestampSecs: Long): RefreshResult {
            return if (authInfo.isValid()) {
                RefreshResult(authInfo = authInfo, timestampSecs = timestampSecs, error = null)
            } else {
                noTokenToRefresh()
            }
        }
    }
}
