package com.symerex.client.connect.core.login

/**
 * The login status a login attempt ended in, and the failure that stopped it, if any.
 */
data class LoginResult(val loginStatus: LoginStatus, val exception: Throwable?)
