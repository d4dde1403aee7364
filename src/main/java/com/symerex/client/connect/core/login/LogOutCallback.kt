package com.symerex.client.connect.core.login

/**
 * Result of a logout. LoginController.interactiveLogOut calls its block once the logout has run,
 * which counts as success.
 */
interface LogOutCallback : () -> Unit {
    fun onSuccess()
    fun onFailure(loginError: LoginError?)

    override fun invoke() = onSuccess()
}
