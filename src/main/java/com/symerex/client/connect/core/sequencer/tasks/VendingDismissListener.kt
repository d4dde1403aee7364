/*
 * Fails the owning VendingTask with a VendingUpdateException when the error alert is dismissed;
 * the message must be non-null.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.content.DialogInterface

class VendingDismissListener(private val owner: VendingTask, private val errorMessage: String?) :
    DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        owner.taskError(VendingUpdateException(errorMessage!!))
    }
}
