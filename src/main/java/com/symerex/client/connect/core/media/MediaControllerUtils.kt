package com.symerex.client.connect.core.media

import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat

/**
 * Reads what the playing session allows from the actions it publishes in its playback state.
 */
object MediaControllerUtils {

    /** False when there is no playback state or the session does not offer ACTION_PAUSE. */
    @JvmStatic
    fun isPauseAllowed(controller: MediaControllerCompat): Boolean =
        ((controller.playbackState?.actions ?: 0L) and PlaybackStateCompat.ACTION_PAUSE) != 0L
}
