package com.symerex.client.connect.mobile.recordings

import com.symerex.client.connect.mobile.playback.MobileZaldaFen

/**
 * Playback flow listener that finishes the details activity on success and re-enables the play button on error.
 */
class RecordingDetailsPlaybackCallback(private val fragment: RecordingDetailsFragment): MobileZaldaFen.ZaldaFenListener {
    /**
     * Makes play tappable again so the user can retry after a failed flow.
     */
    override fun onError(error: Throwable?) {
        fragment.playMovieButton.isClickable = true
    }

    override fun onSuccess() {
        fragment.activity?.finish()
    }
}
