/*
 * Rx error consumer that ignores the throwable and only tells the presenter's navigator to show
 * its error state.
 */
package com.symerex.client.connect.core.recording.seriesoptions

import io.reactivex.rxjava3.functions.Consumer

class NavigatorErrorHandler(private val presenter: SeriesRecordingOptionsPresenter) : Consumer<Throwable> {
    public override fun accept(throwable: Throwable) {
        presenter.navigator.showError()
    }
}
