/*
 * Runs one of three RxJava consumer actions chosen by kind, casting target and argument to the
 * types that branch needs. Kind 0 ignores the emitted value and replaces an EpgRepository's update
 * subscription with a new subscription to the given Completable. Kind 1 shows a stop-recording
 * confirmation dialog. Any other kind starts or reloads media playback from an Optional lookup
 * result. The casts throw ClassCastException if a kind is paired with objects of the wrong types.
 */
package com.symerex.client.connect.core.epg

import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.recording.RecordActionDialogListener
import com.symerex.client.connect.core.recording.RecordingActionHandler
import com.symerex.client.connect.core.recording.RecordingListener
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.Optional
import com.symerex.client.connect.tv.MediaResumeHandler
import com.symerex.client.connect.tv.playback.PlaybackHelper
import io.reactivex.rxjava3.internal.functions.Functions
import app.player2.PlaybackTimingState

class ActionConsumer(
    val kind: Int,
    private val target: Any,
    private val argument: Any
) : io.reactivex.rxjava3.functions.Consumer<Any> {
    override fun accept(o: Any) {
        when (kind) {
            0 -> {
                val repo: EpgRepository = target as EpgRepository
                val source: io.reactivex.rxjava3.core.Completable = argument as io.reactivex.rxjava3.core.Completable
                // Holding repo.lock keeps the check-and-dispose of updateSubscription and the new
                // subscribe together, relative to other code that synchronizes on the same lock.
                synchronized(repo.lock) {
                    if (repo.updateSubscription != null && !repo.updateSubscription!!.isDisposed()) {
                        // Dispose the previous update subscription
                        repo.updateSubscription!!.dispose()
                    }
                    // EpgResultConsumer runs as the subscribe hook, and ResetEpgStateAction runs
                    // after the Completable completes or errors; the argument-less subscribe()
                    // starts the work at once.
                    val completable = source.doOnSubscribe(EpgResultConsumer(repo, 0))
                    completable.doAfterTerminate(ResetEpgStateAction(repo))
                        .subscribe()
                }
            }
            1 -> {
                val handler = target as RecordingActionHandler
                val recordActionCallback: RecordingListener = argument as RecordingListener
                // Here the emitted value is the action the dialog's positive button should run,
                // and it is handed to RecordActionDialogListener with the callback and handler.
                val positiveButtonCallback = o as io.reactivex.rxjava3.functions.Action
                val dialogBuilder = handler.createAlertBuilder(recordActionCallback)
                dialogBuilder.titleId = R.string.stop_recording_alert_title
                dialogBuilder.messageId = R.string.stop_recording_alert_message
                dialogBuilder.setButtons(R.string.rec_alert_yes, -1, R.string.rec_alert_no)
                dialogBuilder.hasTitle = true
                dialogBuilder.buttonListener =
                    RecordActionDialogListener(recordActionCallback, handler, positiveButtonCallback)
                dialogBuilder.showCloseButton = false
                dialogBuilder.showWithoutActivity()
            }
            else -> {
                val handler = target as MediaResumeHandler
                val content = argument as ContentData
                val optional = o as Optional<*>
                // A Some carries the looked-up ContentData; None takes the same log-and-reload
                // path as a Some that lacks a recording or program data.
                if (optional is Optional.Some<*>) {
                    val cd = optional.value as ContentData
                    if (cd.recording == null || cd.programData == null) {
                        EventHub.getInstance().debug(
                            "d", "Media resume: could not get recording" +
                                    "for content {}, error: {}", content.contentId, "No recording found"
                        )
                        val playbackHelper = PlaybackHelper(handler.playbackContext, handler.playerSession)
                        playbackHelper.reloadContent(false)
                    } else {
                        // Playback is prepared paused, without controls and looping, starting from
                        // the saved resume position.
                        val state = PlaybackTimingState(content)
                        state.autoStart = false
                        state.showControls = false
                        val contentDuration = PlaybackTimingState.resolveStartPosition(content)
                        val resumePosition = ClientUtils.getResumePosition(content.contentId)
                        // The saved position is clamped into 0..contentDuration, and a position
                        // equal to contentDuration restarts at 0. With contentDuration 3000, a
                        // saved 1200 resumes at 1200, a saved 5000 clamps to 3000 and becomes 0,
                        // and a negative value becomes 0.
                        val startPosition = Math.max(Math.min(resumePosition, contentDuration), 0L)
                        state.resumePosition = if (startPosition != contentDuration) startPosition else 0L
                        state.looping = true
                        val helper = PlaybackHelper(handler.playbackContext, handler.playerSession)
                        helper.play(state)
                    }
                } else {
                    EventHub.getInstance().debug(
                        "d", "Media resume: could not get recording" +
                                "for content {}, error: {}", content.contentId, "No recording found"
                    )
                    val helper = PlaybackHelper(
                        handler.playbackContext,
                        handler.playerSession
                    )
                    helper.reloadContent(false)
                }
            }
        }
    }
}
