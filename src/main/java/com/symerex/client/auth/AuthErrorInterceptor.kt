/*
 * Intercepts OkHttp calls and treats a request as protected only when it carries an
 * `authorization` header and its host equals `config.hostGetter()`; all other requests pass
 * straight through. A protected request goes through `handleProtectedCall`, which refreshes first
 * if the token is already expired. It then sends the request through a closure that stamps the
 * latest access token, and also writes the refresh token into the JSON body when the
 * `x-app-options` header asks for it. A 400–403 reply is parsed into an `ErrorWrapper`, and its
 * code picks one of four outcomes: logout, leave as is, IP verification, or forced refresh. After
 * verification or refresh, `retryAfterRefresh` resends the request once, or turns the failure into
 * an exception or a synthetic response.
 */
package com.symerex.client.auth

import com.symerex.client.util.StringUtils
import com.symerex.client.util.stackTraceString
import com.symerex.platform.identity.dto.ErrorWrapper
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.Buffer
import org.json.JSONObject
import java.io.IOException
import java.io.InterruptedIOException
import retrofit2.HttpException

private const val TAG = "AuthErrorInterceptor"

/**
 * Keeps no token state of its own. Every token, expiry and config value is read from
 * `authController` on each call, so concurrent requests see the same state.
 */
internal class AuthErrorInterceptor(private val authController: AuthController) : Interceptor {
    private fun handleProtectedCall(
        request: Request,
        next: (Request) -> Response,
    ): Response {
        // Refreshing before the first send avoids a round trip made with a token already known to
        // be stale.
        if (authController.isAccessTokenExpired()) {
            AuthController.log.i(TAG, "access token detected as expired - we will have to refresh first")
            return refreshAndRetry(request, next)
        }
        var r: Response = next(request)
        // The range covers 400, 401, 402 and 403 only. A 404 or 500, for example, is returned
        // unchanged with no refresh.
        var authError = r.code in 400..403
        if (authError) {
            AuthController.log.e(TAG, "not authorized: got error code ${r.code} for request ${r.request}")
        }
        if (authError) {
            // `fromResponse` peeks at the body, so the response returned below can still be read
            // by the caller.
            val errorWrapper: ErrorWrapper = r.fromResponse()
            AuthController.log.i(TAG, "auth error response: $errorWrapper")
            // The order of checks matters. A code that matches both the logout predicate and the
            // ignorable list leads to logout. After logout the original error response is still
            // returned.
            if (authController.config.isUnrecoverableAuthError(errorWrapper)) {
                AuthController.log.e(TAG, "unrecoverable auth error code ${errorWrapper.errorCode}, logging out")
                authController.logout()
            } else if (errorWrapper.isIgnorableAuthError()) {
                AuthController.log.e(TAG, "general auth error code ${errorWrapper.errorCode}, not performing token refresh")
            } else if (errorWrapper.errorCode == "IDM4015") {
                AuthController.log.i(TAG, "IP Address changed, performing IP Verification")
                r = retryAfterRefresh(authController.verifyIpAddress(), request, next)
            } else {
                // Any other auth error forces a refresh and one retry. The retry's response is
                // returned even if it fails again, so there is no loop.
                r = refreshAndRetry(request, next)
            }
        }
        return r
    }

    /**
     * Maps a refresh outcome to a response. A usable result resends the request. A forced logout
     * throws. A result with no error throws. An `IOException` or `InterruptedException` is
     * rethrown. An `HttpException` becomes a response carrying the upstream code and body.
     * Anything else is wrapped in an `IOException`.
     */
    private fun retryAfterRefresh(
        result: RefreshResult,
        request: Request,
        next: (Request) -> Response,
    ): Response {
        if (result.isUsable) {
            AuthController.log.i(TAG, "refresh success")
            // `next` reads the access token again when it builds the request, so the resend
            // carries the refreshed token.
            return next(request)
        }
        // `shouldForceLogout` is checked before the null-error case, so logout wins even when the
        // result has no error.
        val unrecoverable = authController.shouldForceLogout(result)
        val error: Throwable? = result.error
        if (unrecoverable) {
            authController.logout()
            throw IOException("unrecoverable error attempting to refresh access token: $error\nfor request: $request")
        } else if (error == null) {
            throw IOException("invalid refresh result trying to refresh access token: $result\nrequest: $request")
        } else {
            AuthController.log.e(TAG, "Could not refresh access token for request: $request")
            if (error is IOException || error is InterruptedException) {
                throw error
            } else if (error is HttpException) {
                // construct a response object that matches the upstream error
                return Response.Builder()
                    .code(error.code())
                    .request(request)
                    .protocol(Protocol.HTTP_1_1)
                    .message(error.message())
                    .body(error.response()?.errorBody())
                    .build()
            } else {
                throw IOException("could not refresh access token: $error\n for request: $request")
            }
        }
    }

    private fun refreshAndRetry(
        request: Request,
        next: (Request) -> Response,
    ): Response {
        AuthController.log.i(TAG, "trying to refresh mobi access token")
        val refreshResult: RefreshResult =
            authController.refreshAccessToken(true, false)
        return retryAfterRefresh(refreshResult, request, next)
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()
        val auth = request.header("authorization")
        // The host comes from `hostGetter()` on every request, so a changed host applies from the
        // next call. A request with the header but another host is treated as unprotected and
        // keeps its header untouched.
        val isProtectedCall = auth != null && request.url.host == authController.config.hostGetter()
        val protectedString = "${if (isProtectedCall) "PROTECTED" else "UNPROTECTED"}"
        AuthController.log.v(TAG, "Got $protectedString call ${request.method} ${request.url}")

        return try {
            if (isProtectedCall) {
                AuthController.log.v(TAG, "handling with token refresh scheme")
                handleProtectedCall(request) { requestToSend ->
                    val token = authController.accessToken()
                    if (token.isNullOrEmpty()) {
                        throw IOException("user logged out")
                    }
                    AuthController.log.v(TAG, "making protected request for ${requestToSend.url} with latest access token")
                    /* check app option headers if any */
                    val appOptions = requestToSend.headers("x-app-options")
                    val appOption = StringUtils.isNotEmpty(appOptions)

                    return@handleProtectedCall if (appOption && appOptions.contains("retry_with_updated_auth_in_body")) {
                        // authorization & refresh token are part of request body
                        val refreshToken = authController.refreshToken()
                        if (refreshToken.isNullOrEmpty()) {
                            throw IOException("user logged out")
                        }

                        // The existing body is copied into a buffer and parsed as a JSON object.
                        // Its `refresh_token` field is set, or overwritten, and the body is
                        // re-sent as `application/json`.
                        val newBody: RequestBody = requestToSend.body.let {
                            val buffer = Buffer()
                            requestToSend.body?.writeTo(buffer)
                            val bodyStr = buffer.readUtf8()
                            JSONObject(bodyStr).apply {
                                put("refresh_token", refreshToken)
                            }.toString().toRequestBody("application/json".toMediaType())
                        }

                        // add authorization in header
                        val newRequest = requestToSend.newBuilder()
                            .header("authorization", token)
                            .method(requestToSend.method, newBody)
                            .build()

                        // This path returns the response without checking it here.
                        // `handleProtectedCall` still inspects the code.
                        chain.proceed(newRequest)
                    } else {
                        // authorization is part of header
                        // add authorization in header
                        val newRequest = requestToSend.newBuilder()
                            .header("authorization", token)
                            .build()

                        val resp = chain.proceed(newRequest)

                        val code: Int = resp.code
                        AuthController.log.v(TAG, "got back response for ${requestToSend.url} with code $code")
                        // `isSuccessful` is true for 2xx codes. Those return at once, and every
                        // other code falls through to be logged and returned.
                        if (resp.isSuccessful) {
                            if (code in 400..403) {
                                AuthController.log.e(TAG, "not authorized: got error code $code for request ${resp.request}")
                            } else {
                                return@handleProtectedCall resp
                            }
                        }
                        AuthController.log.e(TAG, "response not successful, code returned : $code")
                        // Returning the failing response, rather than throwing, lets
                        // `handleProtectedCall` parse its error body and choose between logout,
                        // refresh and IP verification.
                        resp
                    }
                }
            } else {
                AuthController.log.v(TAG, "proceeding with request")
                // Unprotected requests get no token and no retry handling.
                chain.proceed(request)
            }
        } catch (e: InterruptedException) {
            val stackTraceString: String = stackTraceString(e)
            AuthController.log.e(
                TAG,
                "AuthErrorInterceptor: got InterruptedException!\nRequest: $request $stackTraceString",
            )
            // Rethrown as `InterruptedIOException` so the interrupt surfaces as an `IOException`,
            // the failure type OkHttp reports to callers.
            throw InterruptedIOException("InterruptedException handling protected call: $e")
        } catch (e: IOException) {
            val stackTraceString: String = stackTraceString(e)
            AuthController.log.e(
                TAG,
                "AuthErrorInterceptor: got IOException: $e\nRequest: $request \n$stackTraceString",
            )
            // The exception is logged with the request and rethrown unchanged.
            throw e
        }
    }
}
