/*
 * Handles a failed channel load for the series record options screen: it hides the fragment's
 * spinner, logs the error and hands it to the fragment's recording handler, whose completion
 * callback pops the back stack.
 */
package com.symerex.client.connect.tv.settings.recording

import android.view.View
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.ui.alert.SimpleException

class ChannelErrorHandler<T>(val fragment: SeriesRecordOptionsFragment) : io.reactivex.rxjava3.functions.Consumer<Throwable> {

    override fun accept(throwable : Throwable) {
        fragment.tvController.hideSpinner()
        // Only a channels-not-found error reveals the option container; other errors leave it
        // hidden.
        if (((throwable as? SimpleException)?.type == ErrorType.CHANNELS_NOT_FOUND_ERROR)){
            fragment.viewHolder?.optionContainer?.visibility = View.VISIBLE
        }
        EventHub.getInstance().error("RecordOptionsFragment",  "Error retrieving channels for a series", throwable.message)
        fragment.recordingActionHandler.handleRecordingError(throwable, null) {
            fragment.parentFragmentManager.popBackStack()
        }
    }
}
