/*
 * Applies a tapped audio track. Only when the row is not the current one does it select the track,
 * clear all row marks and then mark this row.
 */
package com.symerex.client.connect.mobile.playback

import android.view.View
import tracks.AudioTrack

class AudioTrackClickListener (
    private val adapter: AudioOptionsActivity.AudioTrackAdapter,
    private val position: Int,
    private val track: AudioTrack,
    private val holder: AudioOptionsActivity.TrackViewHolder
) : View.OnClickListener {

    override fun onClick(view: View) {
        val model = adapter.model
        // indexOf gives -1 when the selected track is not in the list, so a tap on any row then
        // counts as a change.
        val currentIndex = model.audioTracks.indexOf(model.selectedTrack)
        if (position != currentIndex) {
            model.selectAudioTrack(track)
            adapter.onSelected?.run()
            holder.title.isSelected = true
            holder.checkmark.visibility = View.VISIBLE
        }
    }

}
