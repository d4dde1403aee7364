/*
 * Handles clicks in a recording confirmation dialog in one of two modes chosen by the constructor:
 * type 0 for a RecordingActionHandler owner, and type 1 for a TVRecordingManagerImpl owner. In
 * both modes, a positive click runs confirmAction when one was supplied. In type 0, every other
 * click dismisses the dialog and reports cancellation through
 * RecordingActionHandler.notifyCancelled. In type 1, the dialog is never dismissed here: a
 * negative click reports cancellation and opens recording settings, a neutral click only reports
 * cancellation, and a positive click without an action does nothing.
 */
package com.symerex.client.connect.core.recording

import app.dialog.BaseAlertDialog
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.connect.tv.settings.recording.RecordingSettingsFragment
import com.symerex.client.connect.tv.settings.recording.TVRecordingManagerImpl

class RecordActionDialogListener : BaseAlertDialog.ButtonClickAdapter {

    val recordActionCallback: RecordingListener
    val confirmAction: io.reactivex.rxjava3.functions.Action?
    val type: Int
    val owner: RecordingActionHandler

    /**
     * Type 0: owner is used only as stored and is never cast.
     */
    constructor(recordActionCallback: RecordingListener, owner: RecordingActionHandler, confirmAction: io.reactivex.rxjava3.functions.Action?) {
        type = 0
        this.confirmAction = confirmAction
        this.owner = owner
        this.recordActionCallback = recordActionCallback
    }

    /**
     * Type 1: onButtonClick casts owner back to TVRecordingManagerImpl to reach its host, so this
     * constructor must be the one that sets type 1.
     */
    constructor(owner: TVRecordingManagerImpl, confirmAction: io.reactivex.rxjava3.functions.Action?, recordActionCallback: RecordingListener) {
        type = 1
        this.owner = owner
        this.confirmAction = confirmAction
        this.recordActionCallback = recordActionCallback
    }

    // -1: positive, -2: negative, -3: neutral button
    override fun onButtonClick(buttonType: Int) {
        when (type) {
            // A positive click with an action closes the dialog and then confirms. Any other
            // click, including a positive click with a null action, closes the dialog and reports
            // cancellation.
            0 -> if (buttonType == -1 && confirmAction != null) {
                // An alert shown without auto-dismiss stays open until this closes it.
                dialog?.dismiss()
                confirmAction.run()
            } else {
                dialog?.dismiss()
                RecordingActionHandler.notifyCancelled(recordActionCallback)
            }
            else -> {
                // Only the TV constructor sets a type other than 0, so this cast matches the owner
                // passed there.
                val recordingManager = owner as TVRecordingManagerImpl
                if (buttonType == -1 && confirmAction != null) {
                    // Errors thrown by the action are logged to EventHub and swallowed, so the
                    // click handler itself does not throw.
                    try {
                        confirmAction.run()
                    } catch (t: Throwable) {
						EventHub.getInstance().error(
								"TVRecordingActionPresenter",
								"Error while continue:" + t.message
						)
                    }

                } else if (buttonType == -2) {
					// For a negative click, cancellation is reported first, and then a new
					// RecordingSettingsFragment is pushed. The host must implement
					// FragmentNavigator, or the cast throws.
					RecordingActionHandler.notifyCancelled(recordActionCallback)
                    val settings = RecordingSettingsFragment()
                    (recordingManager.host as FragmentNavigator).pushUIFragment(settings, true)
                } else if (buttonType == -3) {
					// A neutral click only reports cancellation and does not navigate.
					RecordingActionHandler.notifyCancelled(recordActionCallback)
                }
            }
        }
    }
}
