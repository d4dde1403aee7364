/*
 * Runs one of four deferred steps, chosen by the index fixed at construction, and casts the three
 * untyped arguments to the types that step needs. Index 0 hides the recording UI and either starts
 * a series recording request or reports that the series cannot be recorded. Index 1 shows a toast
 * saying a series recording stopped. Index 2 loads the channel's current program off the main
 * thread and hands it to a playback consumer. Any other index starts playback for a URI.
 */
package com.symerex.client.connect.core.recording

import android.net.Uri
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.media.params.PlaybackConfiguration
import com.symerex.client.connect.core.media.session.MediaSessionFactory
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.core.util.ImmutableMap
import com.symerex.client.connect.tv.MediaResumeHandler
import com.symerex.client.connect.tv.TvRecordingErrorHandler
import com.symerex.client.util.TimeUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Action that runs one of several deferred steps, selected by [index]; the meaning of the three arguments depends on the index.
 */
class DispatchingAction(
    private val index: Int,
    private val first: Any?,
    private val second: Any?,
    private val third: Any?
) : Action {
    /**
     * Each branch casts the arguments to its own types, so an index paired with the wrong
     * arguments throws ClassCastException here.
     */
    override fun run() {
        when (index) {
            0 -> {
                val request = first as RecordingActionManager
                val options = second as SeriesRecordingState
                val listener = third as RecordingListener
                val controller = request.ui
                // With no UI, nothing happens: the listener gets neither a request nor a
                // cancellation.
                if (controller != null) {
                    controller.hide()
                    // An empty channel selection cannot be recorded, so it takes the toast path
                    // instead of sending a request.
                    if (options.optionsModel.channelSelection.getAllChannels().isNotEmpty()) {
                        controller.startRecordingRequest(options, listener)
                    } else {
                        val message = controller.strings.getResolvedString(R.string.cannot_record_series_message)
                        ToastHelper.show(controller.mContext, message, ToastHelper.Duration.LONG)
                        // The listener is told of the cancellation as well as the user, so it
                        // still gets an outcome.
                        RecordingActionHandler.notifyCancelled(listener)
                    }
                }
            }
            1 -> {
                val controller = first as RecordingActionHandler
                val contentData = second as ContentData
                val channelNames = third as String
                // The channel list is already one joined string, so it fills the placeholder as
                // given.
                val replacements = ImmutableMap.ofTwo("{SERIES_TITLE}", contentData.seriesName, "{CHANNEL_LIST}", channelNames)
                val message = controller.strings.getStringWithReplacements(R.string.series_recording_stopped_text, replacements)
                ToastHelper.show(controller.mContext, message, ToastHelper.Duration.LONG)
            }
            2 -> {
                val resumeHandler = first as MediaResumeHandler
                val channelId = second as String
                val contentData = third as ContentData
                // Only the first current program is used. An empty list makes first() throw inside
                // map, which goes to the error handler, not the playback consumer. Loading runs on
                // io, and results arrive on the main thread.
                val programRequest = (AppManager.mainController.getEpgRepository()
                    .getCurrentPrograms(listOf(channelId), TimeUtils.currentTimeMillis()) as io.reactivex.rxjava3.core.Single<Any>).map { (it as List<*>).first()!! }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                // The consumer receives the program on success, and the error handler receives any
                // failure.
                val observer = ConsumerSingleObserver(
                    PlaybackOrErrorConsumer(1, resumeHandler, contentData, channelId),
                    TvRecordingErrorHandler(resumeHandler, channelId, 1)
                )
                programRequest.subscribe(observer)
                // Storing the observer as the disposable lets the resume handler cancel this
                // pending load later.
                resumeHandler.contentDisposable = observer
            }
            else -> {
                // Every index other than 0, 1 and 2, negatives included, ends up here.
                val sessionWrapper = first as app.session.MediaSession
                val uri = second as Uri
                val configuration = third as PlaybackConfiguration
                sessionWrapper.authorizeAndStartPlaybackForUri(uri, configuration)
            }
        }
    }
}
