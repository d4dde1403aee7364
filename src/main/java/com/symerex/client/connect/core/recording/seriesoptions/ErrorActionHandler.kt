/*
 * Handles a failed recording action: refreshes the action presenter, reports the flow finished
 * with options 5, then hands the error to RecordingErrorHandler.
 */
package com.symerex.client.connect.core.recording.seriesoptions

import com.symerex.client.connect.core.recording.RecordingErrorHandler
import com.symerex.client.connect.core.recording.RecordingException
import io.reactivex.rxjava3.functions.Consumer

class ErrorActionHandler(private val presenter: SeriesRecordingOptionsPresenter) : Consumer<Throwable> {
    public override fun accept(throwable: Throwable) {
        val error: Throwable = throwable
        presenter.actionPresenter.refresh()
        // hasRules is true only for a RecordingException whose updated flag is set.
        presenter.onRecordingFinished(5, error is RecordingException && error.updated)
        RecordingErrorHandler(
            error, null, null, presenter.actionPresenter.strings
        ).handleError()
    }
}
