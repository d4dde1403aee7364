/*
 * On logout, clears watch next programs through the controller; on login, it only attaches itself
 * through LoginListenerHelper.
 */
package com.symerex.client.connect.tv.android

import com.symerex.client.connect.core.login.LoginListener
import com.symerex.client.connect.core.login.LoginListenerHelper

class WatchNextLoginObserver constructor(private val watchNextController: WatchNextController)
    : LoginListener {

    override fun onLoggedIn() {
        LoginListenerHelper.attachListener(this)
    }

    override fun onLoggedOut() {
        watchNextController.refreshWatchNext()
    }
}
