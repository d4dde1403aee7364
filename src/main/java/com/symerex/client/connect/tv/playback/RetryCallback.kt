package com.symerex.client.connect.tv.playback

import com.symerex.client.connect.core.log.EventHub
import ui.alert.ErrorAlert

/**
 * Retry of a playback that failed with [errorCode]: a retry plays the fragment's current item
 * again; giving up only logs the failure.
 */
class RetryCallback(
    val callbacks: BackgroundPlaybackFragment.MediaSessionCallbacks,
    val errorCode: Long,
    val error: CharSequence?,
    val diagnosticCode: String?
) : ErrorAlert.RetryListener {

    override fun onRetry() {
        callbacks.fragment.startPlayback(true)
    }

    override fun onCancel() {
        EventHub.getInstance().error("BackgroundPlaybackFragment", "playback error {} ({}) not retried: {}", errorCode, diagnosticCode, error)
    }
}
