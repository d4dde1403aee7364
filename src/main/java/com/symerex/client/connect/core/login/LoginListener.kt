package com.symerex.client.connect.core.login

/**
 * Hears the settled login states; LoginController posts them on its callback handler.
 */
interface LoginListener {
    fun onLoggedIn() {}

    fun onLoggedOut() {}
}
