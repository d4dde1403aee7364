/*
 * Refreshes the audio track list when the selector reports changed tracks. The work is posted
 * through the track list view, so it runs on that view's UI thread, not the thread that delivered
 * the change.
 */
package com.symerex.client.connect.tv.playback.audio

import com.symerex.client.connect.tv.playback.audio.AudioOptionsViewPresenter.AudioOptionsViews
import com.symerex.client.connect.tv.playback.audio.AudioOptionsViewPresenter.TrackOptionsAdapter
import playback2.AudioTrackSelector

class TrackChangeListener(
    private val views: AudioOptionsViews,
    private val adapter: TrackOptionsAdapter
) : AudioTrackSelector.AudioTrackListener {
    override fun onAudioTracksChanged() {
        // Handled through the track list's message queue
        views.trackList.post(androidx.activity.b_2(adapter, 14))
    }
}
