/*
 * Handles clicks in a RecordingActionsDialog by comparing the clicked view with each of the
 * dialog's buttons by identity and running the matching action on the dialog's contentData. The
 * dialog is then dismissed, even when no button matched.
 */
package com.symerex.client.connect.mobile.recordings

import android.view.View
import com.symerex.client.connect.mobile.util.ContentInfoOverlay

internal class RecordingActionsDialogClickListener(private val dialog: RecordingActionsDialog) : Function1<View, Unit> {

    override fun invoke(clickedView: View) {
        dialog.run {
            when (clickedView) {
                infoButton -> ContentInfoOverlay.INSTANCE.showContentInfo(context, contentData, view)

                deleteButton -> recordingActions.recordContent(contentData, refreshAction)

                stopButton -> recordingActions.handleRecordingToggle(contentData, refreshAction)

                cancelButton -> recordingActions.recordWithPostRoll(contentData, refreshAction)

                // Passes null here, where the other recording actions receive refreshAction.
                extendButton -> recordingActions.recordWithConfirmation(contentData, null)

            }
            dismiss()
        }
    }
}
