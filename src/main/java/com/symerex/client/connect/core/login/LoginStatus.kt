/*
 * Names four login states, covering both the in-progress and settled phases of login and logout.
 */
package com.symerex.client.connect.core.login

enum class LoginStatus {
    LoggingOut, LoggedOut, LoggingIn, LoggedIn
}
