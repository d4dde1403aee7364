package com.symerex.client.connect.core.postroll

import android.view.View
import com.symerex.client.connect.core.recording.RecordingListener

/**
 * A listener for when a recording is deleted.
 */
class DeleteRecordingListener(
    private val holder: PostRollPresenter.PostRollViewHolder,

    private val model: PostrollEpisodes
) : RecordingListener {
    /**
     * Only viewAllRecordings is used here; recordingState is ignored.
     */
    override fun onRecordingStateChanged(recordingState: Int, viewAllRecordings: Boolean) {
        // Hide the delete button and remember that the recording was deleted
        if (viewAllRecordings) {
            holder.deleteRecordingButton.setVisibility(View.GONE)
            // bind checks this flag, so the delete button stays hidden when the screen is bound
            // again.
            model.recordingDeleted = true
        }
    }
}
