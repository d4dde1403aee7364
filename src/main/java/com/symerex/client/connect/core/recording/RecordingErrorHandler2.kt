/*
 * Error consumer for recording requests that routes each error down one of two paths, chosen by
 * the constructor used. The first constructor sets kind 0 and hands the error to the view model's
 * handleRecordingError with a dispatch runnable and a dispatch task. The second sets kind 1 and
 * resolves the error against the view model's UI.
 */
package com.symerex.client.connect.core.recording

import callbacks.RecordingViewCallback
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.ui.alert.SimpleException
import com.symerex.client.connect.core.util.SubscriptionHelper
import io.reactivex.rxjava3.functions.Consumer
import app.player.DispatchTask

class RecordingErrorHandler2 : Consumer<Any> {

    // Selects which error handling accept() performs
    private val kind: Int
    private val viewModel: RecordingActionManager
    private val contentData: ContentData
    private val recording: RecordingListener

    constructor(viewModel: RecordingActionManager, contentData: ContentData, recording: RecordingListener) {
        this.kind = 0
        this.viewModel = viewModel
        this.contentData = contentData
        this.recording = recording
    }

    override fun accept(error: Any) {
        val throwable = error as Throwable
        when (kind) {
            // Kind 0 does no type checks; every throwable goes to the generic handling.
            0 -> viewModel.handleRecordingError(throwable, RecordingDispatchRunnable(0, viewModel, contentData, recording), DispatchTask(2, viewModel, recording))
            else -> {
                val view = viewModel.ui
                // With no UI attached, kind 1 drops the error without any handling.
                if (view != null) {
                    view.hide()
                    // A missing-channels error shows a long toast with the cannot-record-series
                    // string, then reports the recording as cancelled through
                    // RecordingActionHandler.
                    if (throwable is SimpleException && throwable.errorType == ErrorType.CHANNELS_NOT_FOUND_ERROR) {
                        val message = view.strings.getResolvedString(R.string.cannot_record_series_message)
                        val duration = ToastHelper.Duration.LONG
                        ToastHelper.show(view.mContext, message, duration)
                        RecordingActionHandler.notifyCancelled(recording)
                    } else if (throwable is SimpleException && throwable.errorType == ErrorType.SUBSCRIPTION_REQUIRED_ERROR) {
                        // A subscription-required error shows the subscription prompt for this
                        // content, with a view callback, instead of the generic handling.
                        val callback = RecordingViewCallback(8, view, recording)
                        SubscriptionHelper.showSubscriptionRequired(contentData, view.mContext, callback)
                    } else {
                        // Any other error, including throwables that are not SimpleException,
                        // falls back to the view model's generic handling with dismiss and task
                        // runnables.
                        viewModel.handleRecordingError(throwable, RecordingDismissRunnable(viewModel, contentData, recording, 1), RecordingTaskRunnable(0, viewModel, recording))
                    }
                }
            }
        }
    }

    /**
     * Only the parameter order (listener before content) tells this kind-1 constructor from the
     * kind-0 one; swapping the arguments selects the other path.
     */
    constructor(viewModel: RecordingActionManager, recording: RecordingListener, contentData: ContentData) {
        this.kind = 1
        this.viewModel = viewModel
        this.recording = recording
        this.contentData = contentData
    }
}
