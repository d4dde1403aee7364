package com.symerex.client.connect.tv

/**
 * What the TV host (TvControllerFragment) offers the screens it shows; callers that need more
 * cast the host to TvControllerFragment.
 */
interface PlaybackCallbacks {
    fun reportScreenName(screenName: String?)
}
