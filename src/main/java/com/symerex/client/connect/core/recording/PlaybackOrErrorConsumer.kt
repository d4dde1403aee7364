/*
 * One consumer with two behaviours, chosen by consumerType. The untyped constructor arguments are
 * cast differently in each branch. Type 0 treats the value as an error from a recording action: it
 * hides the UI, passes the error through RecordingErrorHandler and reports state 4 as false. Any
 * other type treats the value as program data: if the data matches contentData it plays the
 * channel fresh, and otherwise it resumes the channel by id.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.tv.MediaResumeHandler
import com.symerex.client.connect.tv.playback.PlaybackHelper
import com.symerex.client.rest.data.ProgramData
import app.player2.PlaybackTimingState

class PlaybackOrErrorConsumer(
    private val consumerType: Int,
    private val actionHandler: Any,
    private val recordingGroup: Any,
    private val resultListener: Any
) : io.reactivex.rxjava3.functions.Consumer<Any> {

    override fun accept(o: Any) {
        // Pairing a type with the wrong kind of arguments fails with ClassCastException on the
        // first cast.
        when (consumerType) {
            0 -> {
                val handler = actionHandler as RecordingActionManager
                val group = recordingGroup as SeriesRecordingHelper
                val listener = resultListener as RecordingListener
                dispatch(handler, group, listener, o as Throwable)
            }
            else -> {
                val self = actionHandler as MediaResumeHandler
                val contentData = recordingGroup as ContentData
                val channelId = resultListener as String
                val programData = o as ProgramData
                // Only an exact id match starts new playback from the channel data. A mismatch
                // falls back to resumeChannel.
                if (contentData.contentId == programData.id) {
                    val channel = AppManager.mainController.getEpgRepository().getChannelById(channelId)
                    // If no channel has this id, nothing is played and nothing is reported.
                    if (channel != null) {
                        val channelData = ContentDataFactory.fromChannel(channel)
                        val playbackHelper = PlaybackHelper(self.playbackContext, self.playerSession)
                        val request = PlaybackTimingState(channelData)
                        // The resume position is set explicitly on the request before play.
                        request.resumePosition = -1L
                        playbackHelper.play(request)
                    }
                } else {
                    self.resumeChannel(channelId)
                }
            }
        }
    }

    companion object {

        /**
         * Takes every collaborator as a parameter, so it holds no consumer state.
         */
        private fun dispatch(
            actionHandler: RecordingActionManager,
            recordingGroup: SeriesRecordingHelper,
            resultListener: RecordingListener,
            throwable: Throwable) {

            // The UI is hidden before error handling, so any error message appears after the
            // action UI is gone.
            actionHandler.ui!!.hide()

            // handle response and errors
            actionHandler.ui!!.let {
                // The callback runnable is built with tag 1 and the same handler, group and
                // listener.
                RecordingErrorHandler(throwable, RecordingCallbackRunnable(actionHandler, recordingGroup, resultListener, 1), null, it.strings).handleError()
            }
            // Reached only if handleError returns normally.
            resultListener.onRecordingStateChanged(4, false)
        }

    }
}
