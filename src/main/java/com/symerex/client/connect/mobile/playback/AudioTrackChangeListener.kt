/*
 * Rebuilds the whole audio track list when the selector reports changed tracks. The refresh is
 * posted so it runs on the list's UI thread.
 */
package com.symerex.client.connect.mobile.playback

import androidx.recyclerview.widget.RecyclerView
import playback2.AudioTrackSelector

class AudioTrackChangeListener(
    private val recyclerView: RecyclerView,
    private val adapter: AudioOptionsActivity.AudioTrackAdapter
) : AudioTrackSelector.AudioTrackListener {

    override fun onAudioTracksChanged() {
        recyclerView.post { adapter.notifyDataSetChanged() }
    }

}
