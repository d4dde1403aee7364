package com.symerex.client.auth

import retrofit2.Response

/**
 * A failed call to an auth end point: its HTTP status and the error code of the body (for
 * example "IDM4013"), "" when the body has none.
 */
class AuthenticationException(response: Response<*>) : Exception("authentication failed: HTTP ${response.code()}") {
    val httpCode: Int = response.code()
    // The error body can be read only once, so it is parsed once for both fields.
    private val errorWrapper = AuthErrors.fromRetrofitResponse(response)
    val errorCode: String = errorWrapper.errorCode ?: ""
    val errorMessage: String? = errorWrapper.errorMessage

    override fun toString(): String = "AuthenticationException(httpCode=$httpCode, errorCode=$errorCode)"
}

/** There is no stored token pair that could be refreshed. */
class NoTokenToRefresh : Exception("no token to refresh")

/** The refresh token is no longer accepted; the user has to log in again. */
class RefreshTokensExpiredException : Exception("refresh tokens expired")

/** Refreshing the tokens of an automatic (IP or device id) login failed. */
class AutoLoginTokenRefreshException : Exception("auto login token refresh failed")

/** The current profile id or external IP needed for the refresh is not known. */
class ProfileInfoNotAvailable : Exception("profile info not available")

/** The back end switched between single-pass and two-pass authentication. */
class AuthModeChangedException : Exception("authentication mode changed")

/** The account is suspended (IDAM4011). */
class AccountSuspendedException(val httpCode: Int, val errorCode: String?, message: String = "account suspended: $errorCode") :
    Exception(message) {
    /** Suspension found by the app itself rather than reported by a call. */
    constructor(message: String) : this(-1, null, message)
}

/** The identity service does not know the user (IDAM4012). */
class UserNotFoundException : Exception("user not found")
