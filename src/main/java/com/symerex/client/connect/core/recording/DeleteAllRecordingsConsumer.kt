/*
 * Handles the result toggle of a delete-all-recordings action. If the toggle is not enabled, the
 * episodes in the series helper are emptied and a success toast is shown; otherwise an error toast
 * is shown. In both cases the listener then gets state 4 with the matching flag.
 */
package com.symerex.client.connect.core.recording

import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.util.ImmutableMap

class DeleteAllRecordingsConsumer(private val aHandler: RecordingActionManager, private val recordings: SeriesRecordingHelper, private val seriesTitle: String, private val episodeCount: Int, private val resultListener: RecordingListener) : io.reactivex.rxjava3.functions.Consumer<Any> {

    override fun accept(value: Any) {
        // Any other value type throws ClassCastException here.
        val cancelDelete = value as RecordingActionManager.Toggle
        // ui must be non-null before this point, or the `!!` throws.
        aHandler.ui!!.hide()
        aHandler.ui!!.let {
            // clear out recordings
            if (!cancelDelete.enabled) recordings.episodes = emptyList()
            // launch toast, notify listener
            val shouldResetRecordingStates = !cancelDelete.enabled
            // With episodeCount 3, {EPISODE_COUNT} becomes "3" and {SERIES_TITLE} becomes
            // seriesTitle.
            val message = if (shouldResetRecordingStates) {
                it.strings.getStringWithReplacements(R.string.delete_all_recordings_success_message, ImmutableMap.ofTwo("{EPISODE_COUNT}", "" + episodeCount, "{SERIES_TITLE}", seriesTitle))
            } else {
                it.strings.getResolvedString(R.string.delete_all_recordings_error_message)
            }
            // A null resolved string makes the `!!` throw before the listener is notified.
            it.showToast(message!!)
            // State 4 is reported with true on the success path and false on the error path.
            resultListener.onRecordingStateChanged(4, shouldResetRecordingStates)
        }
    }

}
