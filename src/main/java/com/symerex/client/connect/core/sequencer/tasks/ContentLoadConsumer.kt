/*
 * Completes the owning ProviderListTask once its providers have loaded, or otherwise shows a
 * non-cancellable data error alert. The emitted items are not read, and nothing happens while the
 * owner is inactive.
 */
package com.symerex.client.connect.core.sequencer.tasks

import com.symerex.client.connect.core.ui.alert.ErrorType
import app.dialog.ErrorAlertDialog
import io.reactivex.rxjava3.functions.Consumer

class ContentLoadConsumer<T>(val owner: ProviderListTask) : Consumer<List<T>> {
    override fun accept(items: List<T>) {

        if (owner.ottAppProvider.isProvidersLoaded) {
            if (owner.isActive) {
                owner.taskComplete()
            }
        } else {
            if (owner.isActive) {
                // On this path the task is neither completed nor failed.
                val builder = ErrorAlertDialog.ErrorAlertBuilder(ErrorType.DATA_ERROR)
                builder.disableCancel()
                builder.callback = ErrorAlertDialog.ErrorCallback { }
                builder.showWithoutActivity()
            }
        }
    }
}
