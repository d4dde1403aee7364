package com.symerex.client.connect.core.login.mobiidm

import okhttp3.OkHttpClient

/**
 * A user of the IDM token end points ([IdmAuthAPI]); the service is built once per plugin by
 * [IdmAuthApiFactory] and dropped by resetAuthApiInstance.
 */
interface MobiAuthPlugin {
    fun getIdmAuthService(client: OkHttpClient): IdmAuthAPI = IdmAuthApiFactory.create(this, client)

    fun resetAuthApiInstance() = IdmAuthApiFactory.reset(this)

    /** True when the login mode stored at the last login no longer matches the config. */
    fun isAuthModeChanged(): Boolean = false
}
