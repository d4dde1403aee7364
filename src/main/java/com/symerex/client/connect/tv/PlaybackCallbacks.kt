package com.symerex.client.connect.tv

import actions.UserAction

/**
 * What the TV host (TvControllerFragment) offers the screens it shows; callers that need more
 * cast the host to TvControllerFragment.
 */
interface PlaybackCallbacks {
    fun reportScreenName(screenName: String?)

    /** Returns true when the host carried out the action. */
    fun onUserAction(userAction: UserAction): Boolean = false
}
