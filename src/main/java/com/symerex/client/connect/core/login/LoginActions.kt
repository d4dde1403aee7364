package com.symerex.client.connect.core.login

/**
 * What the login screen's controls ask of the screen that hosts them.
 */
interface LoginActions {
    fun onAttemptLogin(username: String, password: String)

    fun onSelectOperator()

    fun onSelectProvider()

    /** @param useWebView true opens the operator's reset page inside the app */
    fun onForgotPassword(useWebView: Boolean)

    fun onCancelLogin()

    /** Opens the "learn more" link; screens without one ignore it. */
    fun onLearnMore(url: String, label: String) {}
}
