package com.symerex.client.connect.tv.playback.audio

import android.view.View
import app.captions.CaptionState
import app.session.CustomActionSender
import com.symerex.client.connect.tv.playback.audio.AudioOptionsViewPresenter.CcOptionsAdapter
import com.symerex.client.connect.tv.playback.audio.AudioOptionsViewPresenter.OptionViewHolder

class CcOptionClickListener(
    private val adapter: CcOptionsAdapter,
    private val option: String,
    private val offLabel: String,
    private val holder: OptionViewHolder
) : View.OnClickListener {
    /**
     * Clicking the current option does nothing; only the off label disables captions.
     */
    override fun onClick(view: View) {
        if (option != CaptionState.currentOption) {
            val isEnabled = option != offLabel
            CaptionState.enabled = isEnabled
            // The other rows are rebound by the presenter's subscription to this change.
            CaptionState.enabledChanges.onNext(isEnabled)
            CustomActionSender.sendClosedCaptionsState(adapter.mediaController, isEnabled)
            holder.titleButton.isSelected = true
            holder.checkmark.isSelected = true
        }
    }
}
