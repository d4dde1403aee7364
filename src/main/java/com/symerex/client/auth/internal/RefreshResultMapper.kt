/*
 * Turns a freshly refreshed token into a RefreshResult, building the new AuthenticationInfo from
 * that token plus the IDM credential and login source carried over from the refresher's current
 * state.
 */
package com.symerex.client.auth.internal

import com.symerex.client.auth.NoTokenToRefresh
import com.symerex.client.auth.RefreshResult
import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.util.TimeUtils
import com.symerex.platform.identity.dto.Token
import io.reactivex.rxjava3.functions.Function

/**
 * Maps refresh result tokens into the [RefreshResult] structure
 */
internal class RefreshResultMapper<T, R>(private val refresher: AccessTokenRefresher) : Function<Token, RefreshResult> {

    override fun apply(mobiToken: Token): RefreshResult {
        val idmCredentialInfo = refresher.authInfo?.idmCredentialInfo
        // With no current authInfo the credential is null and the login source falls back to 0.
        val loginSource = refresher.authInfo?.loginSource ?: 0
        val authInfo = AuthenticationInfo.CREATOR.fromToken(mobiToken, idmCredentialInfo, loginSource)
        val refreshedTimeMs = TimeUtils.currentTime()
        return if (authInfo.isValid) {
            RefreshResult(null, authInfo, refreshedTimeMs)
        } else {
            // An invalid result is reported as a NoTokenToRefresh error with no info and no
            // timestamp.
            RefreshResult(NoTokenToRefresh(), null, null)
        }
    }
}
