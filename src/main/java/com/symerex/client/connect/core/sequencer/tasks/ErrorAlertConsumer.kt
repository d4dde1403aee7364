/*
 * Error handler for a ProviderListTask stream. While the owner is active it shows a
 * non-cancellable data error alert with an empty callback, and it neither completes nor fails the
 * task; the throwable is not inspected.
 */
package com.symerex.client.connect.core.sequencer.tasks

import com.symerex.client.connect.core.ui.alert.ErrorType
import app.dialog.ErrorAlertDialog
import io.reactivex.rxjava3.functions.Consumer

class ErrorAlertConsumer(val owner: ProviderListTask) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        if (owner.isActive) {
            val builder = ErrorAlertDialog.ErrorAlertBuilder(ErrorType.DATA_ERROR)
            builder.disableCancel()
            builder.callback = ErrorAlertDialog.ErrorCallback { }
            builder.showWithoutActivity()
        }
    }
}
