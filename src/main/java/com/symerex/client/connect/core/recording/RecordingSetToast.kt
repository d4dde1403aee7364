/*
 * Shows a long toast confirming that a recording was set, choosing the upcoming-episode text or
 * the live-episode text from the upcoming flag.
 */
package com.symerex.client.connect.core.recording

import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.ui.ToastHelper
import functions.AdTask

class RecordingSetToast(@JvmField val owner: RecordingActionHandler, @JvmField val upcoming: Boolean) : AdTask {
    override fun run() {
        val target: RecordingActionHandler = this.owner
        val id: Int = if (this.upcoming) R.string.upcoming_episode_recording_set_text else R.string.live_episode_recording_set_text
        ToastHelper.show(
            target.mContext,
            target.strings.getResolvedString(id)!!,
            ToastHelper.Duration.LONG
        )
    }
}
