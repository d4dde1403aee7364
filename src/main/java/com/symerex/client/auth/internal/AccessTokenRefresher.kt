/*
 * Renews a stored authentication session against the identity service and returns every ordinary
 * outcome as a RefreshResult instead of throwing. refreshToken is the entry point. It sends login
 * sources 1 and 2 to the auto-login path. It sends external-IDM sessions whose credential is
 * missing, incomplete, near expiry or past its override TTL to refreshViaIdm. Everything else goes
 * to refreshMobiAccessToken. That method posts a token request and passes failures to
 * handleRefreshError, which may retry through refreshForCurrentIp on an IP-change error or through
 * refreshViaIdm on 400/401/403. Paths share the constructor-supplied authInfo, profileId and
 * lastRefreshTime, and block the calling thread while awaiting network calls.
 */
package com.symerex.client.auth.internal

import com.symerex.client.auth.AuthController
import com.symerex.client.auth.AuthController.Companion.log
import com.symerex.client.auth.AuthErrors
import com.symerex.client.auth.internal.AuthTokenStore
import com.symerex.client.auth.AuthenticationException
import com.symerex.client.auth.AutoLoginTokenRefreshException
import com.symerex.client.auth.IdmAuthPlugin
import com.symerex.client.auth.NoTokenToRefresh
import com.symerex.client.auth.ProfileInfoNotAvailable
import com.symerex.client.auth.RefreshResult
import com.symerex.client.auth.RefreshTokensExpiredException
import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.auth.data.Overrides
import com.symerex.client.rest.CoreAPI
import com.symerex.client.rest.MobiRestConnector
import com.symerex.client.rest.data.Profile
import com.symerex.client.util.ThrowableUtils
import com.symerex.client.util.TimeUtils
import com.symerex.client.util.awaitFirst
import com.symerex.client.util.awaitSingle
import com.symerex.platform.identity.dto.SwitchProfileRequest
import com.symerex.platform.identity.dto.Token
import com.symerex.platform.identity.dto.TokensRequest
import com.symerex.platform.identity.rest.AuthManagerServiceApi
import auth.expiry.AuthExpiryChecker
import io.reactivex.rxjava3.internal.operators.observable.ObservableSingleSingle
import java.io.IOException
import java.io.InterruptedIOException
import java.util.concurrent.ExecutionException
import io.reactivex.rxjava3.core.Single
import retrofit2.HttpException

/**
 * Holds one snapshot of session state; authInfo is read-only, so refreshing against newer tokens
 * needs a new instance built from them.
 */
internal class AccessTokenRefresher(
        private val authRestConnector: MobiRestConnector,
        private val idmPlugin: IdmAuthPlugin,
        private val profileId: String?,
        private val isAdminProfile: Boolean,
        private val authApi: AuthManagerServiceApi,
        private val coreApi: CoreAPI,
        val authInfo: AuthenticationInfo?,
        private val lastRefreshTime: Long?,
        private val ipAddress: String
) {

    /**
     * Returns true only if the override TTL getter yields a positive value, lastRefreshTime is
     * non-null, and TimeUtils.isExpired reports that the TTL has elapsed since that time. A null
     * getter result, a TTL of 0 or less, or a missing refresh time all yield false.
     */
    fun isMrtExpirationOverrideExpired(): Boolean {
        return Overrides.mobiAccessTokenTtlGetter()?.let {
            if (it > 0) {
                // The return inside this inline let is a non-local return, so it ends the whole
                // function with the isExpired result.
                lastRefreshTime?.let { refreshSecs ->
                    return TimeUtils.isExpired(refreshSecs, it)
                }
            }
            // Reached when the TTL is not positive or no last refresh time is known.
            false
        } ?: false
    }

    /**
     * The checks run in a fixed order: auto-login sources first, then IDM credential validity,
     * then the access-token override, then a plain token refresh. Passing
     * keepCurrentTokenOnFailure = true skips both IDM checks and goes straight to
     * refreshMobiAccessToken.
     */
    fun refreshToken(
            requestProfileId: String,
            keepCurrentTokenOnFailure: Boolean,
            useAuthenticationRealm: Boolean
    ): RefreshResult {
        // Null when there is no stored auth info. The IDM branch below treats that the same as an
        // invalid credential.
        val idmCredentialInfo = authInfo?.idmCredentialInfo

        try {
            // login sources 1 and 2 are refreshed through auto login
            if (authInfo != null && (authInfo.loginSource == 1 || authInfo.loginSource == 2)) {
                // The guard above limits the index to 1 or 2.
                log.i(TAG, "Refreshing Auth Token for ${AuthController.LoginSource.values()[authInfo.loginSource]} Auto Login")
                return refreshAutoLoginToken(authInfo, requestProfileId)
            }
            // For example, with an external IDM and a credential missing a field, the log reads
            // "not valid"; with complete but near-expiry fields, it reads "expired or near
            // expired". Both cases refresh via IDM.
            if (!keepCurrentTokenOnFailure && idmPlugin.isExternalIdm() &&
                    (idmCredentialInfo == null || !idmCredentialInfo.hasAllFields() || idmCredentialInfo.isExpiredOrNearExpiry)) {
                log.i(
                        TAG,
                        "idm credential is ${
                            if (idmCredentialInfo != null && idmCredentialInfo.hasAllFields()) "expired or near expired" else "not valid"
                        }"
                )
                return refreshViaIdm()
            }
            // Even with a valid IDM credential, an expired access-token TTL override forces a
            // fresh pair from the IDM.
            if (!keepCurrentTokenOnFailure && idmPlugin.isExternalIdm() && isMrtExpirationOverrideExpired()) {
                log.i(
                        TAG,
                        "MRT expiration override expired, refreshing via IDM"
                )
                return refreshViaIdm()
            }
            return refreshMobiAccessToken(
                    profileId, ipAddress, keepCurrentTokenOnFailure, useAuthenticationRealm)
        } catch (interruptedIO: InterruptedIOException) {
            log.e(TAG, ThrowableUtils.stackTrace(interruptedIO))
            // Restores the thread's interrupt flag before rethrowing, so code further up can still
            // see that the thread was interrupted.
            Thread.currentThread().interrupt()
            throw InterruptedException("IO/REST call was interrupted")
        } catch (interruptedEx: InterruptedException) {
            log.e(TAG, ThrowableUtils.stackTrace(interruptedEx))
            Thread.currentThread().interrupt()
            throw interruptedEx
        } catch (io: IOException) {
            log.e(TAG, ThrowableUtils.stackTrace(io))
            return RefreshResult(io)
        } catch (e: HttpException) {
            log.e(TAG, ThrowableUtils.stackTrace(e))
            return RefreshResult(e)
        }
    }

    /**
     * Tries the plugin's auto-login refresh first. On failure it picks a fallback based on the
     * error: a fixed error for IDM4013, an IP-change re-issue for IDM4015, and a silent auto-login
     * otherwise.
     */
    fun refreshAutoLoginToken(authInfo: AuthenticationInfo?, requestProfileId: String): RefreshResult {
        try {
            return idmPlugin.refreshAutoLoginToken(authRestConnector.httpClient, authInfo, requestProfileId).also {
                log.i(TAG, "refresh done for Auto Login")
            }
        } catch (e: Exception) {
            // IDM4013 ends the attempt at once without trying the silent auto-login below.
            if (e is AuthenticationException && e.errorCode == "IDM4013") {
                log.v(TAG, "refresh token failed with error code : ${e.errorCode}")
                return RefreshResult(AutoLoginTokenRefreshException())
            } else if (e is HttpException && isIpChangeError(e)) {
                return when {
                    this.authInfo == null -> RefreshResult(NoTokenToRefresh())
                    profileId != null -> refreshForCurrentIp(this.authInfo, profileId)
                    else -> RefreshResult(ProfileInfoNotAvailable())
                }
            } else {
                // Fallback: performs a fresh auto-login. A null result from the plugin becomes
                // AutoLoginTokenRefreshException.
                try {
                    log.i(TAG, "failed to refresh tokens for Auto Login. Trying to silently Auto Login")
                    return idmPlugin.autoLogin(authRestConnector.httpClient)?.let {
                        log.i(TAG, "Silently Auto Login successfully.")
                        // The epoch time is taken here, after login succeeded, and becomes the
                        // result's refresh timestamp.
                        val tokenRefreshEpochTime = TimeUtils.currentEpochTime()
                        val refreshResult = if (it.isValid) {
                            RefreshResult(
                                    null, // no error
                                    it,
                                    tokenRefreshEpochTime
                            )
                        } else {
                            RefreshResult(NoTokenToRefresh())
                        }
                        // switchBackToNonAdminProfile returns null when the server's current
                        // profile already matches or the tokens are missing. The elvis then keeps
                        // the unswitched result.
                        switchBackToNonAdminProfile(profileId, refreshResult) ?: refreshResult
                    } ?: RefreshResult(AutoLoginTokenRefreshException())
                } catch (e: AuthenticationException) {
                    log.i(TAG, "Refreshing Auto Login token failed.")
                    return RefreshResult(AutoLoginTokenRefreshException())
                }
            }
        }
    }

    /**
     * Before contacting the IDM, applies the refresh-token TTL override. If it is positive and the
     * credential timestamp is older than it, the method returns RefreshTokensExpiredException
     * without any network call. With no auth info or credential, the check is skipped and the
     * fetch proceeds.
     */
    fun refreshViaIdm(): RefreshResult {
        authInfo?.idmCredentialInfo?.let { credentialInfo ->
            Overrides.idmRefreshTokenTtlGetter()?.let {
                if (it.let { expire -> (expire > 0 && TimeUtils.isExpired(credentialInfo.timestampSecs, expire)) }) {
                    log.i(
                            TAG,
                            "IRT expiration override expired, return no tokens"
                    )
                    return RefreshResult(RefreshTokensExpiredException())
                }
            }
        }
        log.i(TAG, "fetching access token info from IDM")
        // The fetched result may belong to a different profile, so it is handed to the profile
        // switch below before being returned.
        val authInfoFromIdm = idmPlugin.fetchAuthInfo(
                authRestConnector.httpClient,
                authInfo
        )
        // Switch back to the stored profile if the fetched tokens belong to another one
        return switchBackToNonAdminProfile(profileId, authInfoFromIdm) ?: authInfoFromIdm
    }

    /**
     * Asks the auth service to re-issue tokens for the new network, authorising with the current
     * access token. The new tokens keep the existing IDM credential and login source.
     */
    fun refreshForCurrentIp(authInfo: AuthenticationInfo, profileId: String): RefreshResult {
        log.i(TAG, "trying to refresh for current ip")
        val authHeaderValue = "Bearer ${authInfo.authTokenResponse.accessToken}"
        // Assigned only if handleNetworkChange returns, so an error result can carry the new token
        // when a later step fails.
        var token: Token? = null
        try {
            token = authApi.handleNetworkChange(profileId, authHeaderValue, null).awaitFirst()
            log.i(TAG, "handleNetworkChange() call success")

            val updatedAuthInfo = AuthenticationInfo.create(token, authInfo.idmCredentialInfo, authInfo.loginSource)
            // The refresh timestamp is the local time when the response was received.
            val tokenRefreshEpochTime = TimeUtils.currentEpochTime()

            return if (updatedAuthInfo.isValid) RefreshResult(
                    null,
                    updatedAuthInfo,
                    tokenRefreshEpochTime
            )
            else RefreshResult(NoTokenToRefresh())
        } catch (executionException: ExecutionException) {
            val cause = executionException.cause
            // On a 401 or 403 with an external IDM, the old token is no longer accepted, so a new
            // pair is requested from the IDM. Other codes, or no external IDM, produce a plain
            // error result.
            if (cause is HttpException && (cause.code() == 401 || cause.code() == 403) && idmPlugin.isExternalIdm()) {
                log.i(TAG, "handleNetworkChange http error: ${cause.code()}. try new IDM pair.")
                return refreshViaIdm()
            }
            return buildErrorResult(executionException, "handleNetworkChange", token)
        }
    }

    /**
     * Refresh mobi access token using this token if the token IP hasn't changed.
     * If the IP address has changed, we need to provision a new pair of mobi auth tokens.
     *
     * @return The updated mobi and IDM tokens used for authentication.
     */
    fun refreshIfIpChanged(
            authTokenStore: AuthTokenStore,
            profileIdValue: String,
            ipAddress: String
    ): RefreshResult {
        // Without stored auth info there is nothing to validate or refresh.
        val info = authInfo ?: return RefreshResult(NoTokenToRefresh())

        // Both values must be non-empty; either empty string yields ProfileInfoNotAvailable
        // without a network call.
        if (profileIdValue.isNotEmpty() && ipAddress.isNotEmpty()) {
            log.i(TAG, "current profile id $profileIdValue")
            log.i(TAG, "current external ip $ipAddress")
            try {
                // The server compares the given IP with the one bound to the profile in the
                // "authentication" realm and reports whether it changed.
                if (coreApi.getIPVerified("authentication", profileIdValue, ipAddress).awaitFirst().change) {
                    log.i(TAG, "IP changed, acquiring updated token with $profileIdValue")
                    return refreshForCurrentIp(info, profileIdValue)
                } else {
                    log.i(TAG, "IP not changed")
                    // No new token is issued here, so the stored refresh time is reused instead of
                    // the current time.
                    val tokenRefreshEpochTime = authTokenStore.lastTokenRefreshEpochTime()
                    return if (info.isValid) RefreshResult(null, info, tokenRefreshEpochTime)
                    else RefreshResult(NoTokenToRefresh())
                }
            } catch (executionException: ExecutionException) {
                // No token is passed, so the error result carries no auth info.
                return buildErrorResult(executionException, "getIPVerified")
            }
        } else {
            log.e(TAG, "profile id and/or ipaddress not returned from profile fetcher")
            return RefreshResult(ProfileInfoNotAvailable())
        }
    }

    /**
     * Builds a token request from the stored tokens and posts it, mapping success to a new
     * RefreshResult. Errors are either returned as-is or handed to handleRefreshError. Returns
     * NoTokenToRefresh at once when there is no auth info.
     */
    fun refreshMobiAccessToken(
            requestProfileId: String?,
            ipAddress: String,
            keepCurrentTokenOnFailure: Boolean,
            useAuthenticationRealm: Boolean
    ): RefreshResult {

        val authInfo = this.authInfo ?: return RefreshResult(NoTokenToRefresh())
        log.v(TAG, "current auth info: $authInfo")

        // keepCurrentTokenOnFailure = true sends a refresh-token grant carrying the client IP and
        // the keep-current-token flag. False sends an assertion grant carrying the old refresh
        // token as the previous token plus the IDM assertion, credential and source. Those last
        // three are null when no IDM credential is stored.
        val postData = when (keepCurrentTokenOnFailure) {
            true -> TokensRequest().apply {
                scope(authInfo.authTokenResponse.scope)
                refreshToken(
                        authInfo.authTokenResponse.refreshToken
                )
                refreshTokenGrant()
                clientIp(ipAddress)
                keepCurrentToken()
            }
            false -> TokensRequest().apply {
                scope(authInfo.authTokenResponse.scope)
                previousRefreshToken(
                        authInfo.authTokenResponse.refreshToken
                )
                assertionGrant()
                assertion(authInfo.idmCredentialInfo?.assertion)
                credential(authInfo.idmCredentialInfo?.credential)
                assertionSource(authInfo.idmCredentialInfo?.assertionSource)
            }
        }

        log.v(TAG, "created POST data for token refresh: $postData profileid: $requestProfileId")

        try {
            // The realm argument is "authentication" only when useAuthenticationRealm is false,
            // and null otherwise. The returned reactive type is converted to an RxJava 3 Single
            // with the interop library.
            val updatedRefreshInfo = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Single(authApi.getTokens(
                    if (!useAuthenticationRealm) "authentication" else null,
                    postData,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null
            )).map { token ->
                // get the updated authentication info with tokens
                val updatedAuthInfo = AuthenticationInfo.create(
                        token,
                        authInfo.idmCredentialInfo,
                        authInfo.loginSource
                )
                // The refresh timestamp is taken when the response is mapped, not when the request
                // was sent.
                val tokenRefreshEpochTime = TimeUtils.currentEpochTime()

                // Structure the refresh data with epoch refresh time
                if (updatedAuthInfo.isValid) {
                    RefreshResult(
                            null, // no error
                            updatedAuthInfo,
                            tokenRefreshEpochTime
                    )
                } else {
                    RefreshResult(NoTokenToRefresh())
                }
            }.onErrorResumeNext { throwable ->
                if (useAuthenticationRealm && !AuthExpiryChecker.isAuthExpired(authInfo, lastRefreshTime!!)) {
                    // With the realm flag set and a session that AuthExpiryChecker judges
                    // unexpired, the error is returned unchanged so the caller can keep its
                    // current tokens. Otherwise handleRefreshError may retry.
                    log.e(TAG, "onErrorResumeNext: keepCurrentTokenOnFailure ${throwable.printStackTrace()}")
                    Single.just(RefreshResult(throwable))
                } else {
                    log.e(TAG, "onErrorResumeNext: refreshMobiTokenPairBasedOnThrowable ${throwable.printStackTrace()}")
                    // Passes the constructor profileId, which an IP-change retry will use.
                    Single.just(handleRefreshError(throwable, profileId, keepCurrentTokenOnFailure))
                }
            }.awaitSingle()
            log.i(TAG, "refresh done")
            return updatedRefreshInfo
        } catch (e: ExecutionException) {
            // Uses the same unexpired-session check as the error handler above, returning the
            // exception itself as the error.
            if (useAuthenticationRealm && !AuthExpiryChecker.isAuthExpired(authInfo, lastRefreshTime!!)) {
                log.v(TAG, "Exception in executing : ${e.printStackTrace()}")
                return RefreshResult(e)
            }
            val cause = e.cause
            // For example, a 401 with keepCurrentTokenOnFailure gives
            // RefreshTokensExpiredException. A 403 without it, but with an external IDM, refreshes
            // via IDM. Any other status gives a plain error result.
            if (cause is HttpException && (cause.code() == 401 || cause.code() == 403)) {
                log.i(TAG, "refreshedToken http error: ${cause.code()}. try refresh again.")
                return when {
                    keepCurrentTokenOnFailure -> RefreshResult(RefreshTokensExpiredException())
                    idmPlugin.isExternalIdm() -> refreshViaIdm()
                    else -> buildErrorResult(e, "refreshMobiAccessToken")
                }
            }
            return buildErrorResult(e, "refreshMobiAccessToken")
        }
    }

    /**
     * When refresh error, we should do these:
     * 1. If it is not HTTPException, return it wrapped in an IOException
     * 2. If the error code is IDM4015, refresh for current IP
     * 3. For 1-pass auth with status code in (400, 401, 403), return RefreshTokensExpiredException
     * 4. If status code in (400, 401, 403), refresh via idm
     * 5. Otherwise, just return error
     */
    fun handleRefreshError(
            throwable: Throwable,
            errProfileId: String?,
            keepCurrentTokenOnFailure: Boolean
    ): RefreshResult {
        // Non-HTTP failures are wrapped in IOException, so callers see them as transport errors.
        if (throwable !is HttpException) {
            return RefreshResult(IOException(throwable))
        } else if (isIpChangeError(throwable)) {
            return when {
                authInfo == null -> RefreshResult(NoTokenToRefresh())
                errProfileId != null -> refreshForCurrentIp(
                        authInfo,
                        errProfileId
                )
                else -> RefreshResult(ProfileInfoNotAvailable())
            }
        } else if (keepCurrentTokenOnFailure) {
            // When the exception has no response, the code is null and the comparison is false, so
            // no expiry is reported.
            val refreshWasEffected =
                    throwable.response()?.code().let {
                        it == 400 || it == 401 || it == 403
                    }
            // For example, a 400 with keepCurrentTokenOnFailure returns
            // RefreshTokensExpiredException here. A 500 falls through and, failing the 400/401/403
            // test below too, returns the original exception.
            if (refreshWasEffected) {
                log.d(TAG, "Refresh token failed for 1-pass Auth! returning RefreshTokensExpiredException!")
                return RefreshResult(RefreshTokensExpiredException())
            }
        }

        // if the refresh fails, we will attempt to get a set of new tokens via IDM
        val idmError = throwable.response()?.code().let { it == 400 || it == 401 || it == 403 }

        // The IDM retry needs both a 400/401/403 status and an external IDM. Otherwise the HTTP
        // exception is returned unchanged.
        return if (idmError && idmPlugin.isExternalIdm()) {
            refreshViaIdm()
        } else {
            RefreshResult(throwable)
        }
    }

    /**
     * Instead of relying on the current/stored non-admin profile (which may be out of sync with server profile),
     * fetch the current profile from the server.
     */
    fun switchBackToNonAdminProfile(profileIdArg: String?, refreshInfo: RefreshResult): RefreshResult? {
        // Returns the input unchanged when there is no target profile, the session is an admin
        // profile, or the result holds no usable tokens.
        if (profileIdArg.isNullOrEmpty() || isAdminProfile || !refreshInfo.isUsable) {
            return refreshInfo
        }
        val authInfo = refreshInfo.authInfo
        val tokenResponse = authInfo?.authTokenResponse

        // A null return means no switch was made; callers fall back to the result they passed in.
        if (authInfo == null || tokenResponse == null) {
            return null
        }

        return try {
            val curAuthHeaderValue = "Bearer ${tokenResponse.accessToken}"
            // The server's current profile is fetched with the new access token, so the comparison
            // reflects the profile those tokens were issued for.
            val currentProfileId: Profile = coreApi.getCurrentProfile(curAuthHeaderValue).awaitFirst()

            if (currentProfileId.profile_id != profileIdArg) {
                // Uses the realm-qualified switch call, moving from the server's current profile
                // to the requested one.
                val curToken = switchProfileSingle(
                        true, authApi, tokenResponse, currentProfileId.profile_id!!, profileIdArg
                ).awaitSingle()
                val tokenRefreshEpochTime = TimeUtils.currentEpochTime()
                val updatedInfo =
                        AuthenticationInfo.create(curToken, authInfo.idmCredentialInfo, authInfo.loginSource)

                log.i(TAG, "switched back to non-admin profile success")

                return if (updatedInfo.isValid) {
                    RefreshResult(null, updatedInfo, tokenRefreshEpochTime)
                } else {
                    RefreshResult(NoTokenToRefresh())
                }
            } else {
                // Already on the requested profile, so there is nothing to switch.
                null
            }
        } catch (executionException: ExecutionException) {
            // The error result still carries the unswitched token response, so the caller keeps
            // usable tokens.
            buildErrorResult(executionException, "switchBackToNonAdminProfile", tokenResponse)
        }
    }

    /**
     * Switches the session's tokens from one profile to another. If the first switch fails,
     * handleRefreshError may obtain new tokens, and the switch is retried once with them.
     */
    fun switchProfileToken(
            fromProfileId: String,
            toProfileId: String
    ): RefreshResult {
        // Without stored auth info there is no token to switch with.
        val authInfo = this.authInfo ?: return RefreshResult(NoTokenToRefresh())
        log.i(TAG, "Switch profile from $fromProfileId to $toProfileId")

        // In case the switch fails and we go down the IDM refresh token route,
        // keep that updated token for the error result.
        var updatedMobiTokenPair: Token? = null

        // Builds the switch call for a given token pair. doOnSuccess records the switched token
        // before mapping, so it is kept even if a later step fails.
        fun profileSwitchSequence(currTokenPair: Token): Single<RefreshResult> {
            return switchProfileSingle(
                    false, authApi, currTokenPair, fromProfileId, toProfileId
            )
                    .doOnSuccess { updatedMobiTokenPair = it }
                    .map { switchedToken ->
                        val updatedAuthInfo = AuthenticationInfo.create(
                                switchedToken,
                                authInfo.idmCredentialInfo,
                                authInfo.loginSource
                        )
                        if (updatedAuthInfo.isValid) {
                            RefreshResult(null, updatedAuthInfo, TimeUtils.currentEpochTime())
                        } else {
                            RefreshResult(NoTokenToRefresh())
                        }
                    }
        }

        return try {
            profileSwitchSequence(authInfo.authTokenResponse)
                    .onErrorResumeNext { throwable ->
                        val refreshResult = handleRefreshError(throwable, fromProfileId, false)
                        // Overwrites the recorded token with whatever the error handling produced,
                        // which may be null.
                        updatedMobiTokenPair = refreshResult.authInfo?.authTokenResponse

                        updatedMobiTokenPair?.let {
                            // Retries the switch once with the new pair. An error from this retry
                            // is not resumed again and reaches the catch below.
                            profileSwitchSequence(it)
                        } ?: Single.just(refreshResult)
                    }
                    .awaitSingle()
        } catch (executionException: ExecutionException) {
            // Carries the most recently obtained token, if any, so the caller does not lose
            // freshly issued tokens.
            buildErrorResult(executionException, "switchProfile", updatedMobiTokenPair)
        }
    }

    /**
     * Converts an ExecutionException into an error result, using its cause as the error when there
     * is one. When resultToken is given, the result also carries auth info built from that token
     * with the current time. For example, a failed switch after a successful IDM refresh returns
     * the error together with the IDM tokens.
     */
    fun buildErrorResult(
            executionException: ExecutionException,
            operation: String,
            resultToken: Token? = null
    ): RefreshResult {
        val cause = executionException.cause
        log.e(TAG, "Error calling $operation due to exception: ${cause?.toString()}")
        cause?.let { log.e(TAG, ThrowableUtils.stackTrace(it)) }
        resultToken?.let {
            val error = cause ?: executionException
            val updatedRefreshInfo = if (authInfo != null) {
                AuthenticationInfo.create(
                        it,
                        authInfo.idmCredentialInfo,
                        authInfo.loginSource
                )
            } else {
                // Here authInfo is null, so the credential argument is null too.
                AuthenticationInfo(it, authInfo?.idmCredentialInfo)
            }
            return RefreshResult(error, updatedRefreshInfo, TimeUtils.currentEpochTime())
        }
        // Without a token, the result holds only the error, with no auth info and no timestamp.
        val error = cause ?: executionException
        return RefreshResult(error, null, null)
    }

    companion object {

        /**
         * Log tag shared by every message in this class.
         */
        private const val TAG = "Auth"

        /**
         * Treats an HTTP failure as an IP change only when its parsed error code is IDM4015. Every
         * other code returns false.
         */
        @JvmStatic
        fun isIpChangeError(e: HttpException): Boolean {
            return when (AuthErrors.fromHttpException(e).errorCode) {
                "IDM4015" -> {
                    log.i(TAG, "auth error was due to IP change")
                    true
                }
                else -> {
                    log.e(TAG, "auth error was not due to IP change (IDM4015)")
                    false
                }
            }
        }

        /**
         * Builds a profile switch request carrying only the current access token. isExternal
         * selects the call that names the "authentication" realm, and the response is converted to
         * an RxJava 3 Single.
         */
        fun switchProfileSingle(
                isExternal: Boolean,
                authApi: AuthManagerServiceApi,
                authToken: Token,
                fromProfileId: String,
                toProfileId: String
        ): io.reactivex.rxjava3.core.Single<Token> {
            val request = SwitchProfileRequest()
            request.accessToken(authToken.accessToken)
            return if (isExternal) {
                hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Single(authApi.switchProfile(
                        "authentication",
                        fromProfileId,
                        toProfileId,
                        request
                ))
            } else {
                hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Single(authApi.switchProfile(
                        fromProfileId,
                        toProfileId,
                        request
                ))
            }
        }
    }

}
