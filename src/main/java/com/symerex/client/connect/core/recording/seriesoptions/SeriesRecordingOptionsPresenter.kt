/*
 * Holds the state of the series recording options flow and reports its outcome. attach must run
 * before any other method, because the action handler, state and navigator are lateinit. onSuccess
 * and onError both end in onRecordingFinished, which stores the options, notifies the listener
 * through a wrapper that forwards only the first call, and shows content.
 */
package com.symerex.client.connect.core.recording.seriesoptions

import com.symerex.client.connect.core.recording.RecordingActionHandler
import com.symerex.client.connect.core.recording.RecordingListener
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.SeriesRecordingState
import io.reactivex.rxjava3.internal.observers.CallbackCompletableObserver

class SeriesRecordingOptionsPresenter {

    val recordingManager: RecordingManager = RecordingManager
    var listenerWrapper: OnceRecordingListener? = null
    var subscription: CallbackCompletableObserver? = null
    lateinit var actionPresenter: RecordingActionHandler
    lateinit var recordingPresenter: SeriesRecordingState
    lateinit var navigator: SeriesOptionsNavigator
    /** Options of the finished recording flow; null until onRecordingFinished. */
    var result: Int? = null

    /**
     * Each attach creates a fresh OnceRecordingListener, so the one-notification limit starts
     * again with every attach.
     */
    fun attach(actionPresenter: RecordingActionHandler, recordingPresenter: SeriesRecordingState, navigator: SeriesOptionsNavigator,
               listener: RecordingListener?) {
        this.actionPresenter = actionPresenter
        this.recordingPresenter = recordingPresenter
        this.navigator = navigator
        this.listenerWrapper = OnceRecordingListener(listener)
    }

    fun onRecordingFinished(options: Int, hasRules: Boolean) {
        result = options
        listenerWrapper?.onRecordingStateChanged(options, hasRules)
        // Content is shown after the listener is notified, on both the success and the error path.
        navigator.showContent()
    }

    /** Stopping the series on all channels succeeded: refresh, then report removal (6) as updated. */
    fun onSuccess() {
        actionPresenter.refresh()
        onRecordingFinished(6, true)
    }

    fun onError(error: Throwable) {
        ErrorActionHandler(this).accept(error)
    }

    class OnceRecordingListener(private val listener: RecordingListener?) : RecordingListener {
        private var notified = false
        override fun onRecordingStateChanged(options: Int, hasRules: Boolean) {
            // Later calls are ignored; the flag is set even when the wrapped listener is null, so
            // nothing is forwarded afterwards.
            if (!notified) {
                notified = true
                if (listener != null) {
                    listener.onRecordingStateChanged(options, hasRules)
                }
            }
        }
    }
}
