/*
 * Click listener for one caption option row. It holds the option it stands for, the off label and
 * the full option list, so it can find the earlier selection's position.
 */
package app.tv.rows

import android.view.View
import app.captions.CaptionState
import app.session.CustomActionSender
import com.symerex.client.connect.tv.playback.audio.AudioOptionsViewPresenter

/**
 * Applies the clicked subtitle option and refreshes the previously selected row.
 */
class SubtitleOptionClickListener(
        private val adapter: AudioOptionsViewPresenter.CcOptionsAdapter,
        private val subtitle: String,
        private val ccOff: String,
        private val trackVH: AudioOptionsViewPresenter.OptionViewHolder,
        private val availableOptions: List<String>
) : View.OnClickListener {
    override fun onClick(v: View) {
        val captionState: CaptionState = adapter.ccManager
        val selected = captionState.currentOption
        // Clicking the option that is already selected does nothing. Any other option turns
        // captions on unless it equals ccOff, publishes the flag on enabledChanges and sends it to
        // the media controller.
        if (subtitle != selected) {
            val enabled = subtitle != ccOff
            captionState.enabled = enabled
            captionState.enabledChanges.onNext(enabled)
            CustomActionSender.sendClosedCaptionsState(adapter.mediaController, enabled)
            trackVH.titleButton.isSelected = true
            trackVH.checkmark.isSelected = true
            // If the earlier option is not in the list, indexOf returns -1 and that value is
            // passed to notifyItemChanged.
            val index = availableOptions.indexOf(selected)
            adapter.notifyItemChanged(index)
        }
    }
}
