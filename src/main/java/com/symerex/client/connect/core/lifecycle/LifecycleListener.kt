package com.symerex.client.connect.core.lifecycle

/**
 * Hears the whole app move between foreground and background.
 */
interface LifecycleListener {
    /**
     * @param fromLaunch true when the app comes up for the first time in this process
     * @param isWarmStart true when an existing task was brought back
     */
    fun onForeground(fromLaunch: Boolean, isWarmStart: Boolean)

    /** @param appIsClosing true when the last activity is finishing */
    fun onBackground(appIsClosing: Boolean)
}
