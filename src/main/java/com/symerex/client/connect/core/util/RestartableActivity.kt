package com.symerex.client.connect.core.util

/**
 * An activity that can restart the app's UI from itself, used to restart once the network is back
 * and a login is still needed.
 */
interface RestartableActivity {
    fun restart()
}
