package com.symerex.client.connect.mobile.recordings

import android.view.View
import com.symerex.client.connect.mobile.util.ContentInfoOverlay

internal class RecordingActionsDialogClickListener(private val dialog: RecordingActionsDialog) : Function1<View, Unit> {

    /**
     * Each handled button triggers its action on contentData, and the dialog is dismissed after
     * any click, including clicks on views no branch matches.
     */
    override fun invoke(clickedView: View) {
        dialog.run {
            when (clickedView) {
                infoButton -> ContentInfoOverlay.showContentInfo(context, contentData, view)

                deleteButton -> recordingActionHandler.recordContent(contentData, refreshAction)

                stopButton -> recordingActionHandler.handleRecordingToggle(contentData, refreshAction)

                cancelButton -> recordingActionHandler.scheduleRecording(contentData, refreshAction)

                // Only the extend branch passes a value other than refreshAction.
                extendButton -> recordingActionHandler.recordWithPostRoll(contentData, androidx.activity.e_2())

            }
            dismiss()
        }
    }
}
