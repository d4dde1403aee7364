package app.player2

import app.captions.MediaSessionHolder
import app.dialog.SimpleAlertDialog
import app.session.MediaSession
import app.session.TaskCallback
import com.fortcollins.tv.platform.R
import player.StartoverState
import com.symerex.client.connect.core.media.MediaAlertHelper
import com.symerex.client.connect.core.recording.RecordingUtils
import androidx.media3.exoplayer.n0_2

/**
 * Utility class to handle startover expiration checks and dialogs.
 */
object StartoverChecker {
    var startoverDialog: rx.functions.Action0?
        get() = StartoverState.action
        set(value) { StartoverState.action = value }
    var startoverDialogShown: Boolean
        get() = StartoverState.shown
        set(value) { StartoverState.shown = value }

    /**
     * Check if startover has expired and show error dialog if needed.
     * Returns true if startover expired (caller should return early).
     */
    fun handleStartoverExpired(
        onExpired: TaskCallback,
        dispatcher: rx.functions.Action0,
        session: MediaSession?
    ): Boolean {
        // Fall back to the held media session when none is given
        val mediaSession = session ?: MediaSessionHolder.getInstance().session
        // Without program data there is nothing to check, so false is returned.
        val programData = (if (mediaSession != null && mediaSession.session != null) mediaSession.session!!.programData else null) ?: return false

        val isDVRRecording = mediaSession?.session?.recordingContent?.let {
            RecordingUtils.getRecording(it.contentId) != null
        } ?: false
        // Only non-DVR programs that have startover but no catch-up, and whose startover is no
        // longer available, count as expired. The availability check gets the original session
        // argument, which may be null.
        if (!isDVRRecording && !programData.is_catchup_enabled && programData.is_startover_enabled &&
            !MediaAlertHelper.isStartoverAvailable(programData, session)
        ) {
            // Startover has expired: run the callback and show the expired dialog
            onExpired.call()
            // onExpired has already run even if the dialog is skipped. The dialog is built only
            // while startoverDialogShown is false, and this method never sets that flag.
            startoverDialog = dispatcher
            if (!startoverDialogShown) {
                SimpleAlertDialog.SimpleAlertBuilder().apply {
                    titleId = R.string.startover_expired_title
                    messageId = R.string.startover_expired_message
                    positiveButtonTextId = R.string.ok
                    disableCancel()
                    showListener = n0_2(14)
                    dismissListener = ClearCallbackOnDismiss()
                    showWithoutActivity()
                }
            }
            return true
        }
        return false
    }
}
