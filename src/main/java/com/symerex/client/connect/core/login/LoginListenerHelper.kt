package com.symerex.client.connect.core.login

/**
 * Attaches and detaches login listeners; both calls currently do nothing.
 */
object LoginListenerHelper {
    @JvmStatic
    fun attachListener(loginListener: LoginListener?) {
    }

    @JvmStatic
    fun detachListener(loginListener: LoginListener?) {
    }
}
