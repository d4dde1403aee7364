/*
 * Handles a click on an audio track row. If the row is not the current selection, it selects that
 * track in the model, marks the clicked row selected right away and has the adapter rebind the
 * previous row. Clicking the row that is already selected does nothing.
 */
package com.symerex.client.connect.tv.playback.audio

import android.view.View
import tracks.AudioTrack
import com.symerex.client.connect.tv.playback.audio.AudioOptionsViewPresenter.OptionViewHolder
import com.symerex.client.connect.tv.playback.audio.AudioOptionsViewPresenter.TrackOptionsAdapter

class TrackClickListener(
    private val adapter: TrackOptionsAdapter,
    private val position: Int,
    private val track: AudioTrack,
    private val holder: OptionViewHolder
) : View.OnClickListener {
    override fun onClick(view: View) {
        val trackAdapter = adapter
        val clickedTrack = track
        val trackHolder = holder
        val model = trackAdapter.trackModel
        val tracks = model.audioTracks
        // The index is found by looking up `selectedTrack` in the current list. If that track is
        // absent, `indexOf` gives -1, so any click then counts as a change.
        val selectedIndex = tracks.indexOf(model.selectedTrack)
        // Compares against the `position` captured at bind time, not the holder's current adapter
        // position.
        if (position != selectedIndex) {
            model.selectAudioTrack(clickedTrack)
            trackHolder.titleButton.isSelected = true
            trackHolder.checkmark.isSelected = true
            // Redraw the previously selected row so it loses its selection
            trackAdapter.notifyItemChanged(selectedIndex)
        }
    }
}
