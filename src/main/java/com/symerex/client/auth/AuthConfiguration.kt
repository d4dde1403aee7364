/*
 * Bundles what the auth code needs from the host app: the context, providers for the IDM plugin,
 * the REST connector and its host string, the logout-on-error predicate, profile info and a token
 * store. The two service getters by default build a new service from whatever connector
 * `restApiProvider` returns at the moment they are called, not at construction. The computed
 * properties at the bottom expose the same constructor values under other names.
 */
package com.symerex.client.auth

import android.content.Context
import com.symerex.client.auth.internal.AuthTokenStore
import com.symerex.client.rest.CoreAPI
import com.symerex.client.rest.MobiRestConnector
import com.symerex.platform.identity.dto.ErrorWrapper
import com.symerex.platform.identity.rest.AuthManagerServiceApi

/**
 * `authTokenStore` defaults to a store built from `appContext` when the instance is created.
 * `enableSingleAuthPath` is the only `var`, so it can change after the configuration is shared.
 */
data class AuthConfiguration(
    val appContext: Context,
    val idmPluginProvider: () -> IdmAuthPlugin,
    val restApiProvider: () -> MobiRestConnector,
    val restApiConfProvider: () -> String,
    val logoutOnError: (ErrorWrapper) -> Boolean,
    val profileInfo: AuthProfileInfo,
    val isDebugMode: Boolean = false,
    val authApiGetter: () -> AuthManagerServiceApi = {
        restApiProvider()
            .getNewService(AuthManagerServiceApi::class.java)
    },
    val coreApiGetter: () -> CoreAPI = {
        restApiProvider()
            .getNewService(CoreAPI::class.java)
    },
    val authTokenStore: AuthTokenStore = AuthTokenStore(appContext),
    var enableSingleAuthPath: Boolean = false,
) {
    // Both getters return the constructor values unchanged. `authRestConnectorGetter` hands back
    // the provider lambda itself, so each call to it runs `restApiProvider` again.
    val context: Context get() = appContext
    val authRestConnectorGetter: () -> MobiRestConnector get() = restApiProvider
    /** The host whose calls carry the user's token. */
    val hostGetter: () -> String get() = restApiConfProvider
    /** Errors after which the user is logged out ("logout_on_errors"). */
    val isUnrecoverableAuthError: (ErrorWrapper) -> Boolean get() = logoutOnError
    /** Errors that a retry cannot mend: the same ones. */
    val isNonRetryableError: (ErrorWrapper) -> Boolean get() = logoutOnError
}
