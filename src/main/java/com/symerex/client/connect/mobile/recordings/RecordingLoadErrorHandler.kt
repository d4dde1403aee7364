/*
 * Error consumer for recording loads: it logs the message under the shared recording tag, then
 * passes the throwable to the presenter's view.
 */
package com.symerex.client.connect.mobile.recordings

import io.reactivex.rxjava3.functions.Consumer
import com.symerex.client.connect.core.log.EventHub

class RecordingLoadErrorHandler<T>(private val presenter: RecordingListPresenter) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        EventHub.getInstance().error(RecordingLogTags.TAG, throwable.message)
        presenter.view.onError(throwable)
    }
}
