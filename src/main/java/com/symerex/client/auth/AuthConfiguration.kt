package com.symerex.client.auth

import android.content.Context
import com.symerex.client.auth.internal.AuthTokenStore
import com.symerex.client.rest.CoreAPI
import com.symerex.client.rest.MobiRestConnector
import com.symerex.platform.identity.dto.ErrorWrapper
import com.symerex.platform.identity.rest.AuthManagerServiceApi

/**
 * The api and core getters default to building services from authRestConnectorGetter on every
 * call, so a replaced connector is picked up; authTokenStore defaults to a store bound to context.
 */
internal data class AuthConfiguration(
    val context: Context,
    val idmPluginProvider: () -> IdmAuthPlugin,
    val authRestConnectorGetter: () -> MobiRestConnector,
    val authApiGetter: () -> AuthManagerServiceApi = {
        authRestConnectorGetter()
            .getNewService(AuthManagerServiceApi::class.java)
    },
    val coreApiGetter: () -> CoreAPI = {
        authRestConnectorGetter()
            .getNewService(CoreAPI::class.java)
    },
    val hostGetter: () -> String,
    val isUnrecoverableAuthError: (ErrorWrapper) -> Boolean,
    val profileInfoFetcher: EpgBatch,
    val authTokenStore: TokenStore = AuthTokenStore(context),
    var enableSingleAuthPath: Boolean,
)
