/*
 * Connects alert-dialog events to the wrapped sequencer task: dismissing the dialog completes the
 * task, and an error callback fails it.
 */
package com.symerex.client.connect.core.sequencer.tasks

import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.ui.alert.SimpleException
import app.dialog.BaseAlertDialog
import app.dialog.ErrorAlertDialog

class GeoFenceCheckCallback(val task: SequencerTask)
    : BaseAlertDialog.DismissListener, ErrorAlertDialog.ErrorCallback {
    override fun onDismiss() {
        (this.task as DeviceDeregistration).taskComplete()
    }

    /**
     * Whatever type the dialog reports, the task fails with a GEO_LOCATION_ERROR exception.
     */
    override fun onError(type: ErrorType) {
        (this.task as GeoFenceCheck).taskError(SimpleException(ErrorType.GEO_LOCATION_ERROR))
    }
}
