/*
 * Turns a piece of content into a numeric action code and runs the recording operation that code
 * selects. getRecordingActionType and getRecordingStatusCode derive the code from the content
 * type, the series recording state and the server's recording status string. performRecordAction
 * and dispatchRecordAction resolve shared references and check feature restriction, then
 * routeRecordAction picks a handler. Most handlers build a Completable from RecordingManager and
 * pass it to runRecordingAction, which either hands a retry action to a confirming consumer or
 * subscribes at once through subscribeRecordingAction, keeping a single pending observer. Most
 * methods need the ui field to be set; dispose clears both the observer and ui.
 */
package com.symerex.client.connect.core.recording

import app.captions.DispatchTask
import androidx.media3.exoplayer.c0_2
import checks.RecordabilityCheck
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.MultiCallback
import com.symerex.client.connect.core.datasources.BlackoutCheckMapper
import com.symerex.client.connect.core.epg.BlackoutStatusConsumer as BlackoutResultConsumer
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.core.datasources.ActionHandler
import com.symerex.client.connect.core.epg.BlackoutStatusConsumer
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.media.blackout.BlackoutRangeRequester
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOptionsRepository
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.core.util.AlertUtils
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.ImmutableMap
import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.RecordingUsageSummary
import com.symerex.client.rest.data.SeriesRecording
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import app.dialog.SimpleAlertDialog
import handlers.RecordOptionsResultHandler

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.internal.disposables.DisposableHelper
import io.reactivex.rxjava3.internal.observers.CallbackCompletableObserver
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver
import io.reactivex.rxjava3.internal.operators.completable.CompletableOnErrorComplete
import io.reactivex.rxjava3.internal.operators.single.SingleDelayWithCompletable
import io.reactivex.rxjava3.internal.operators.single.SingleFlatMap
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Keeps per-screen state shared by every action: mode alters some decisions, pendingObserver
 * tracks the in-flight subscribed action, and ui is the handler that nearly every method uses for
 * loading indicators, strings, dialogs and context.
 */
abstract class RecordingActionManager {
    /**
     * Starts at DEFAULT_STATE (0). getRecordingStatusCode reads it: mode 3 makes a live movie with
     * a finished recording yield 4 instead of 5. recordWithOptions also reads it: mode 6 stops the
     * options alert from showing for non-recordable content.
     */
    @JvmField
    var mode: Int = DEFAULT_STATE

    /**
     * Set only in subscribeRecordingAction. A new subscription disposes the previous live one
     * first, so at most one action subscribed through that path is tracked here.
     */
    @JvmField
    var pendingObserver: CallbackCompletableObserver? = null

    /**
     * Most methods dereference this with !! and throw when it is null. recordFromSchedule,
     * showSeriesRecordDialog and showDeleteAllDialog return early without it, and
     * handleRecordingError only logs.
     */
    @JvmField
    var ui: RecordingActionHandler? = null

    /**
     * One instance is created per recordEpisodes call. It is passed both to the per-episode mapper
     * and, through Single.just, to the success consumer, so both see the same flag.
     */
    class Toggle {
        @JvmField
        var enabled: Boolean = false
    }


    /** Cancels the pending action only; unlike dispose, the UI stays attached. */
    fun cancel() {
        // Disposing the observer's upstream reference stops the subscription, so neither its
        // finish nor its error callback runs afterwards; the field is then cleared.
        pendingObserver?.let { DisposableHelper.dispose(it) }
        pendingObserver = null
    }

    /**
     * Unlike cancel, this also clears the handler's pending state and detaches ui. After that, any
     * method that uses ui!! throws until a new handler is assigned.
     */
    open fun dispose() {
        val observer = pendingObserver
        // The isDisposed check skips the dispose when the action already finished or was
        // cancelled.
        if (observer != null && !observer.isDisposed) {
            DisposableHelper.dispose(pendingObserver!!)
            pendingObserver = null
        }
        val handler = ui
        if (handler != null) {
            handler.clearPending()
            ui = null
        }
    }

    /**
     * Shows loading, then maps every episode of the group to a completable. The toggle is emitted
     * only after all of them complete, and the result is delivered on the main thread. A null
     * title becomes an empty string, and callback must be non-null.
     */
    fun recordEpisodes(group: SeriesRecordingHelper, callback: RecordingListener?) {
        ui!!.showLoading()
        val size = group.episodes.size
        val s = group.title ?: ""
        val episodes = group.episodes
        val toggle = Toggle()
        // flatMapCompletable subscribes to all the per-episode completables and fails as soon as
        // any one of them errors. Each episode shares the same toggle through MultiCallback.
        val completable = Observable.fromIterable(episodes).flatMapCompletable(MultiCallback(toggle, 7) as io.reactivex.rxjava3.functions.Function<ContentData, io.reactivex.rxjava3.core.CompletableSource>)
        // SingleDelayWithCompletable subscribes to the Single only after the combined completable
        // finishes. Success goes to DeleteAllRecordingsConsumer with the title and with the
        // episode count captured before the run; errors go to PlaybackOrErrorConsumer.
        SingleDelayWithCompletable(Single.just(toggle), completable).observeOn(AndroidSchedulers.mainThread()).subscribe(
            ConsumerSingleObserver(
                DeleteAllRecordingsConsumer(this, group, s, size, callback!!),
                PlaybackOrErrorConsumer(0, this, group, callback!!)
            )
        )
    }

    /**
     * Builds a delete completable for the content and sends it through runRecordingAction with
     * action id 4. Because a confirming consumer is supplied, that consumer receives a retry
     * action, and nothing is subscribed here.
     */
    fun recordContent(data: ContentData, callback: RecordingListener?) {
        val completable = RecordingManager.deleteRecording(data)
        val consumer: Consumer<Action> = app.deferred.SwitchingConsumer(2, ui!!, callback) as Consumer<Action>
        val onComplete: Action = RecordingToastRunnable(0, ui!!)
        runRecordingAction(data, completable, consumer, onComplete, callback, 4)
    }

    /**
     * Produces the code that routeRecordAction acts on. With recordings disabled, every input
     * gives 8. Ordinals 3 and 6 defer to getRecordingStatusCode. Ordinals 5 and 7 give 6 when the
     * group key has a series recording on any channel, else 9. Ordinals 8 and 9 resolve a shared
     * reference first. Any other ordinal gives 8.
     */
    fun getRecordingActionType(data: ContentData): Int {
        if (!FeatureFlags.enableRecordings) {
            return 8
        }
        when (data.dataType.ordinal) {
            3, 6 -> return getRecordingStatusCode(data)
            5, 7 -> return if (RecordingUtils.isSeriesRecordedOnChannel(
                    data.groupKey,
                    null as String?
                )
            ) 6 else 9
            8, 9 -> {
                // A null result means the content is not a shared reference or nothing in it
                // qualifies. In that case, only an existing series recording turns 8 into 6.
                val resolveSharedReference = resolveSharedReference(data)
                var actionType = 8
                if (resolveSharedReference == null) {
                    if (RecordingUtils.isSeriesRecordedOnChannel(data.groupKey, null as String?)) {
                        actionType = 6
                    }
                } else {
                    // A resolved item with children is the shared reference itself (several
                    // recordable children), so it gets 7, the multi-asset path. A single resolved
                    // child is scored like plain content.
                    actionType = if (StringUtils.isNotEmpty(resolveSharedReference.getChildren())) {
                        7
                    } else {
                        getRecordingStatusCode(resolveSharedReference)
                    }
                }
                return actionType
            }

            else -> return 8
        }
    }

    /**
     * A series recorded on this content's own channel wins first with 6. Otherwise the existing
     * recording is looked up by recording id or by program id, depending on the type. When no
     * recording is found and the program cannot be recorded, the result is 8.
     */
    fun getRecordingStatusCode(data: ContentData): Int {
        if (RecordingUtils.isSeriesRecordedOnChannel(data.groupKey, data.getChannelId())) {
            return 6
        }
        val type = data.dataType
        val recordingBySeriesRecId: Recording? = when (type) {
            ContentData.Type.INDIVIDUAL_RECORDING -> {
                RecordingManager.getRecording(data.contentId)
            }
            ContentData.Type.PROGRAM -> {
                RecordingManager.findRecordingByProgramId(data.contentId)
            }
            else -> null
        }

        if (recordingBySeriesRecId == null && !RecordingUtils.canRecordProgram(data.programData)) {
            return 8
        }

        // When programData exists, the status comes from the program's recording, even if a
        // recording was found by id above. The id-found recording supplies it only when there is
        // no programData. With no match, the status fits no branch and gives -1.
        val programData = data.programData
        var recordingsForSeriesOnChannel = ""
        if (programData != null) {
            val programRecording = RecordingManager.findRecordingByProgramId(programData.id)
            if (programRecording != null) {
                recordingsForSeriesOnChannel = programRecording.recording_status
            }
        } else if (recordingBySeriesRecId != null) {
            recordingsForSeriesOnChannel = recordingBySeriesRecId.recording_status
        }

        val isMovie = data.contentKind === ContentData.ContentType.MOVIE
        val isLiveTVContent = data.isLiveProgram()

        // Server status string to internal status code
        val statusCode = when (recordingsForSeriesOnChannel) {
            "completed" -> 0
            "ongoing" -> 3
            "recording_completed_cancelled" -> 6
            "partial" -> 1
            "scheduled" -> 4
            "error" -> 9
            "discontinuity" -> 2
            "pending_recording_initiated" -> 5
            "pending_recording_cancelled" -> 7
            "pending_recording_deleted" -> 8
            else -> -1
        }

        // Example: "scheduled" maps to 4, which gives 3 for a live movie, 2 for a future movie and
        // 6 for a non-movie. "partial" (1) on a live episode gives 5. "error",
        // "pending_recording_deleted" and unknown statuses all fall to 1.
        return when (statusCode) {
            0, 1, 2 -> {
                if (isMovie) {
                    // A completed movie yields 5 only when it is live and mode is not 3; in every
                    // other case it yields 4.
                    if (mode != 3 && isLiveTVContent) 5 else 4
                } else {
                    if (isLiveTVContent) 5 else 6
                }
            }
            3 -> {
                if (isMovie) 3 else 6
            }
            4, 5 -> {
                if (isMovie) {
                    if (isLiveTVContent) 3 else 2
                } else {
                    6
                }
            }
            // Both cancelled statuses yield 5 for live content and 1 otherwise, whether or not the
            // content is a movie.
            6, 7 -> {
                if (isLiveTVContent) 5 else 1
            }
            else -> 1
        }
    }

    /**
     * For non-movie content whose series is recorded on its channel, the whole series is removed,
     * with fromToggle false. Otherwise the single recording is cancelled without a confirming
     * consumer, so it subscribes straight away under action id 2.
     */
    fun recordWithPostRoll(data: ContentData, callback: RecordingListener?) {
        if (!(data.contentKind === ContentData.ContentType.MOVIE) && RecordingUtils.isSeriesRecordedOnChannel(
                data.groupKey,
                data.getChannelId()
            )
        ) {
            removeRecording(data, false, callback)
            return
        }
        val completable = RecordingManager.cancelRecording(data)
        runRecordingAction(data, completable, null, DispatchTask(ui!!, 2), callback, 2)
    }

    /**
     * Returns silently without ui or group. The restriction check shows the unavailable alert
     * before any dialog is built, and an empty episode list shows nothing at all.
     */
    fun showDeleteAllDialog(group: SeriesRecordingHelper?, callback: RecordingListener?) {
        val handler = ui
        if (handler == null || group == null) {
            return
        }
        val episodes = group.episodes
        val deleteCallback = RecordingCallbackRunnable(this, group, callback, 0)
        if (ClientUtils.isFeatureRestricted()) {
            AlertUtils.showFeatureUnavailableAlert()
            return
        }
        if (episodes.isNotEmpty()) {
            val alertDialogData = SimpleAlertDialog.SimpleAlertBuilder()
            // The plural title is used for more than one episode. For example, 3 episodes put "3"
            // in {EPISODE_COUNT}. {SERIES_TITLE} always comes from the first episode.
            alertDialogData.title = handler.strings.getStringWithReplacements(
                if (episodes.size > 1) R.string.delete_all_recordings_alert_title_text else R.string.delete_all_recordings_alert_title_text_for_single_recording,
                ImmutableMap.ofTwo(
                    "{EPISODE_COUNT}",
                    episodes.size.toString(),
                    "{SERIES_TITLE}",
                    (episodes[0] as ContentData).title
                )
            )
            alertDialogData.messageId = R.string.delete_all_recordings_alert_message_text
            alertDialogData.setButtons(
                R.string.delete_all_button_text,
                -1,
                R.string.rec_alert_no
            )
            alertDialogData.cancelable = true
            // Button clicks reach the delete callback through DialogButtonListener. Cancelling by
            // back or outside touch is allowed because cancelable is true.
            alertDialogData.buttonListener = DialogButtonListener(deleteCallback, 0)
            alertDialogData.showWithoutActivity()
            return
        }
    }

    /**
     * Prefills the post-roll duration from an existing recording, checking three places in turn.
     * The first is the first series recording of the group when the series is recorded. The second
     * is the program's recording. The third is the recording found through the content's attached
     * recording's program_id.
     */
    fun recordWithConfirmation(data: ContentData, callback: RecordingListener?) {
        var s = ""
        val isSeriesRecordedOnChannel = RecordingUtils.isSeriesRecordedOnChannel(data.groupKey, null as String?)
        if (RecordingUtils.isSeriesRecordedOnChannel(data.groupKey, null as String?)) {
            val seriesRecording: SeriesRecording? =
                RecordingUtils.getFirstSeriesRecording(data.groupKey)
            if (seriesRecording != null) {
                s = seriesRecording.post_roll_duration
            }
        } else {
            val program = data.programData
            if (program != null) {
                val recordingForProgram2: Recording? =
                    RecordingUtils.getRecordingForProgram(program.id)
                if (recordingForProgram2 != null) {
                    s = recordingForProgram2.post_roll_duration
                }
            } else {
                val recording = data.recording
                if (recording != null) {
                    val recordingForProgram3: Recording? =
                        RecordingUtils.getRecordingForProgram(recording.program_id)
                    if (recordingForProgram3 != null) {
                        s = recordingForProgram3.post_roll_duration
                    }
                }
            }
        }
        // When hasText is false, the duration is 0, and non-numeric text makes parseInt throw. The
        // value fills both fields of the model; for example, "15" gives (15, 15).
        val parseInt = if (StringUtils.hasText(s)) Integer.parseInt(s) else 0
        ui!!.recordWithOptions(
            data,
            isSeriesRecordedOnChannel,
            PostRollSettingsModel(parseInt, parseInt),
            PostRollUpdateAction(this, data, callback)
        )
    }

    /**
     * Main entry point: it computes the action code from the content's current state and
     * dispatches it.
     */
    fun performRecordAction(data: ContentData, callback: RecordingListener?) {
        dispatchRecordAction(getRecordingActionType(data), data, callback)
    }

    /**
     * Code 6 is routed immediately, skipping shared-reference resolution and the restriction
     * check. A shared reference that resolves to nothing shows a long toast and notifies the
     * callback as cancelled. Under feature restriction, the callback gets state 0 with false and
     * an unavailable alert is shown.
     */
    fun dispatchRecordAction(i: Int, data: ContentData, callback: RecordingListener?) {
        var target: ContentData? = data
        if (i == 6) {
            routeRecordAction(i, data, callback)
            return
        }
        if ("shared_ref" == data.refType) {
            target = resolveSharedReference(data)
            if (target == null) {
                val handler = ui!!
                val message = handler.strings.getResolvedString(R.string.cannot_record_content_message)
                ToastHelper.showToast(handler.mContext, message, ToastHelper.Duration.LONG)
                RecordingActionHandler.notifyCancelled(callback)
                return
            }
        }
        if (!ClientUtils.isFeatureRestricted()) {
            routeRecordAction(i, target!!, callback)
            return
        }
        callback?.onRecordingStateChanged(0, false)
        AlertUtils.showFeatureUnavailableAlert()
    }

    /**
     * Always logs the throwable. Only when ui is attached does it hide the ui and pass the error,
     * with the retry and dismiss actions and the ui's strings, to RecordingErrorHandler.
     */
    fun handleRecordingError(
        throwable: Throwable,
        retryAction: Action?,
        dismissAction: Action?
    ) {
        EventHub.getInstance().debug("NET003DEBUG", "RecordingActionHandler.handleRecordingError: {}", throwable)
        val handler = ui
        if (handler != null) {
            handler.hide()
            RecordingErrorHandler(throwable, retryAction, dismissAction, ui!!.strings).handleError()
        }
    }

    /**
     * Uses the same series test as recordWithPostRoll, but removes the series with fromToggle
     * true. Movies and unrecorded series fall through to recordIndividual.
     */
    fun handleRecordingToggle(data: ContentData, callback: RecordingListener?) {
        if (!(data.contentKind === ContentData.ContentType.MOVIE) && RecordingUtils.isSeriesRecordedOnChannel(
                data.groupKey,
                data.getChannelId()
            )
        ) {
            removeRecording(data, true, callback)
            return
        }
        recordIndividual(data, callback)
    }

    /**
     * Loads the series options on the io scheduler and handles the result on the main thread.
     * Success hands the loaded state to DispatchingAction; failure goes to RecordingErrorConsumer.
     * This subscription is not stored in pendingObserver, so cancel does not stop it.
     */
    fun loadSeriesOptions(content: ContentData, callback: RecordingListener?) {
        ui!!.showLoading()
        val seriesRecordingState =
            SeriesRecordingState(content, SeriesOptionsRepository(AppManager.appDependencies!!))
        seriesRecordingState.loadOptions().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
            DispatchingAction(0, this, seriesRecordingState, callback),
            RecordingErrorConsumer(this, content, callback))
    }

    /**
     * Open for subclasses to replace. Both ui and callback must be non-null here.
     */
    open fun openRecordingOptions(content: ContentData, callback: RecordingListener?) {
        ui!!.scheduleRecording(content, callback!!)
    }

    /**
     * Captures the series' channel ids as CSV now, before the delete completable runs, so the
     * completion action receives them even after the series recording is gone. The action runs
     * under id 6.
     */
    fun removeRecording(data: ContentData, fromToggle: Boolean, callback: RecordingListener?) {
        val chIdsForSeriesRecording = StringUtils.valueOf(
            RecordingUtils.getSeriesChannelIdsCsv(data.groupKey)
        )
        val completable = RecordingManager.deleteSeriesRecording(data.groupKey)
        val RecordingState: Consumer<Action> = if (fromToggle) {
            ActionHandler(4) as Consumer<Action>
        } else {
            ActionHandler(4) as Consumer<Action>
        }
        runRecordingAction(
            data, completable, RecordingState,
            DispatchingAction(1, ui!!, data, chIdsForSeriesRecording), callback, 6
        )
    }

    /**
     * Content with no program, recording or series recording is accepted only for CHANNEL and
     * SERIES types. Any other such content logs a warning and returns without calling onComplete
     * or the callback.
     */
    fun runRecordingAction(
        data: ContentData,
        completable: Completable,
        confirmConsumer: Consumer<Action>?,
        onComplete: Action,
        callback: RecordingListener?,
        actionId: Int
    ) {
        if (data.programData == null && data.recording == null && data.seriesRecording == null) {
            val type = data.dataType
            if (type != ContentData.Type.CHANNEL && type != ContentData.Type.SERIES) {
                EventHub.getInstance().warn("m0", "Tried to handle recording action for non-recording ContentData")
                return
            }
        }
        // With a confirming consumer, nothing runs yet. The consumer receives a
        // RecordingRetryRunnable that carries the completable, onComplete and callback needed to
        // start the action later.
        if (confirmConsumer != null) {
            try {
                confirmConsumer.accept(
                    RecordingRetryRunnable(actionId, data, callback, this, completable, onComplete, confirmConsumer)
                )
            } catch (e: Throwable) {
                // Exceptions from the consumer are logged and swallowed, so the callback is not
                // informed.
                EventHub.getInstance().warn("m0", "Exception while trying to accept action " + e.message)
            }
        } else {
            // Without a consumer, the action is subscribed at once, which shows loading and
            // replaces any pending action.
            subscribeRecordingAction(data, completable, confirmConsumer, onComplete, callback, actionId)
        }
    }

    /**
     * Maps each code to a handler: 1 opens options, 2 cancels without confirmation, 3 records
     * individually, 4 deletes, 5 refreshes series recordings, 6 opens recording options, 7 is the
     * multi-asset choice, 8 only logs, and 9 removes on the server. Every other code does nothing.
     */
    open fun routeRecordAction(i: Int, data: ContentData, callback: RecordingListener?) {
        if (i == 1) {
            recordWithOptions(data, callback)
        } else if (i == 2) {
            val completable = RecordingManager.cancelRecording(data)
            runRecordingAction(
                data, completable, null, DispatchTask(ui!!, 2), callback, 2
            )
        } else if (i == 3) {
            recordIndividual(data, callback)
        } else if (i == 4) {
            recordContent(data, callback)
        } else if (i == 5) {
            // alwaysTrue turns any fetch error into completion, so the follow-up runnable still
            // runs after a failed refresh. The callback goes to ConfirmConsumer and the runnable,
            // not to runRecordingAction.
            val completable = CompletableOnErrorComplete(RecordingManager.fetchSeriesRecordings(), io.reactivex.rxjava3.internal.functions.Functions.alwaysTrue())
            val handler = ui!!
            runRecordingAction(
                data,
                completable,
                ConfirmConsumer(handler, callback),
                RecordingActionRunnable(this, data, callback, 1),
                null,
                1
            )
        } else if (i == 6) {
            openRecordingOptions(data, callback)
        } else if (i == 8) {
            EventHub.getInstance()
                .warn(
                    "m0",
                    "Tried to handle recording action for non-recording ContentData"
                )
        } else if (i != 9) {
            when (i) {
                7 -> {
                    // Keeps only children whose program can be recorded and that also pass
                    // RecordabilityCheck.
                    val sharedRefAssets = data.getChildren()
                    val arrayList = ArrayList<ContentData>()
                    for (content2 in sharedRefAssets) {
                        if (RecordingUtils.canRecordProgram(content2.programData) && RecordabilityCheck.isRecordable(content2)) {
                            arrayList.add(content2)
                        }
                    }
                    // Example: three children, one qualifying, with the picker disabled; that
                    // child is dispatched directly through performRecordAction. With the picker
                    // enabled, or with zero or several qualifying children, the blackout check
                    // runs on io and its result reaches BlackoutResultConsumer on the main thread.
                    if (!ClientUtils.isMultiAssetPickerEnabled() && arrayList.size == 1) {
                        performRecordAction(arrayList[0], callback)
                        return
                    } else {
                        SingleFlatMap(isBlackedOut(data), c0_2(16) as io.reactivex.rxjava3.functions.Function<Boolean, Single<Boolean>>).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                                ConsumerSingleObserver(
                                    BlackoutResultConsumer(1, this, callback, data),
                                    c0_2(6)
                                )
                            )
                        return
                    }
                }

                else -> {
                }
            }
        } else {
            // Reached only for code 9.
            removeRecordingOnServer(data, callback)
        }
    }

    /**
     * Shows loading, disposes any live previous action, and stores the new observer so that cancel
     * and dispose can stop it. Completion goes to RecordingFinishRunnable. Errors go to
     * RecordingActionErrorConsumer, which receives the same completable, completion action and
     * confirming consumer.
     */
    fun subscribeRecordingAction(
        content: ContentData, completable: Completable,
        confirmConsumer: Consumer<Action>?, onComplete: Action,
        callback: RecordingListener?, actionId: Int
    ) {
        ui!!.showLoading()
        val observer = pendingObserver
        if (observer != null && !observer.isDisposed) {
            DisposableHelper.dispose(pendingObserver!!)
        }
        // The cast relies on subscribe(Action, Consumer) returning a CallbackCompletableObserver,
        // which the field type requires.
        pendingObserver =
            completable.observeOn(AndroidSchedulers.mainThread()).subscribe(
                RecordingFinishRunnable(this, onComplete, callback, actionId),
                RecordingActionErrorConsumer(actionId, content, callback, this, completable, onComplete, confirmConsumer)
            ) as CallbackCompletableObserver
    }

    /**
     * Starts a recording at once under action id 1, with no confirmation. The toast variant
     * depends on whether the content lies in the future. Returns silently without ui.
     */
    fun recordFromSchedule(data: ContentData, callback: RecordingListener?) {
        if (ui == null) {
            return
        }
        val completable = RecordingManager.startRecording(data)
        runRecordingAction(
            data, completable, null, RecordingSetToast(ui!!, data.isFuture()),
            callback, 1
        )
    }

    /**
     * Movies start recording immediately. Other content gets a dialog asking whether to record the
     * whole series or just this episode, and its message differs for future and live content.
     * Returns silently without ui.
     */
    fun showSeriesRecordDialog(data: ContentData, callback: RecordingListener?) {
        if (ui == null) {
            return
        }
        if (ContentData.ContentType.MOVIE == data.contentKind) {
            val completable = RecordingManager.startRecording(data)
            runRecordingAction(
                data, completable, null, RecordingStartToast(ui!!, data.isFuture()),
                callback, 1
            )
            return
        }
        val seriesCallback = RecordingDismissRunnable(this, data, callback, 0)
        val alertDialogData = SimpleAlertDialog.SimpleAlertBuilder()
        alertDialogData.titleId =
            R.string.manage_recording_episode_recording_set_alert_title
        alertDialogData.message = ui!!.strings.getStringWithReplacements(
            if (data.isFuture()) R.string.manage_recording_upcoming_episode_recording_set_alert_message else R.string.manage_recording_live_episode_recording_set_alert_message,
            ImmutableMap.ofOne("{SERIES_TITLE}", data.title)
        )
        alertDialogData.setButtons(
            R.string.manage_recording_recording_set_alert_all,
            -1,
            R.string.manage_recording_recording_set_alert_episode
        )
        alertDialogData.cancelable = true
        // Cancelling keeps the single-episode recording, as the episode button does; the
        // positive button opens the series options instead.
        alertDialogData.cancelListener = SeriesRecordDialogCancelListener(seriesCallback)
        // Every button value other than -1, including the episode button, runs the same runnable
        // that cancelling runs.
        alertDialogData.buttonListener = app.dialog.BaseAlertDialog.ButtonClickListener { which ->
            if (which == -1) loadSeriesOptions(data, callback) else seriesCallback.run()
        }
        alertDialogData.showWithoutActivity()
    }

    /**
     * Recordable content goes through the blackout check on io, and BlackoutStatusConsumer decides
     * on the main thread; errors go to RecordingErrorConsumer. For non-recordable content, mode 6
     * shows nothing, and any other mode shows the record-options alert with a result handler.
     */
    fun recordWithOptions(data: ContentData, callback: RecordingListener?) {
        if (RecordabilityCheck.isRecordable(data)) {
            SingleFlatMap(isBlackedOut(data), BlackoutCheckMapper(10)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                    ConsumerSingleObserver(
                        BlackoutStatusConsumer(1, this, callback, data),
                        RecordingErrorConsumer(this, data, callback)
                    )
                )
            return
        }
        if (mode == 6) {
            return
        }
        val handler = ui!!
        val resultHandler = RecordOptionsResultHandler(8, handler, callback)
        AlertUtils.showRecordOptions(data, handler.mContext, resultHandler)
    }

    /**
     * Refreshes series recordings off the main thread, with errors turned into completion, then
     * runs RecordingActionRunnable variant 0. Code 5 uses variant 1 of the same runnable.
     */
    fun removeRecordingOnServer(data: ContentData, callback: RecordingListener?) {
        CompletableOnErrorComplete(RecordingManager.fetchSeriesRecordings(), io.reactivex.rxjava3.internal.functions.Functions.alwaysTrue()).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                RecordingActionRunnable(this, data, callback, 0),
                RecordingErrorConsumer(this, data, callback)
            )
    }

    /**
     * Cancels the single recording behind an ActionConsumer confirmation, under the same action id
     * 2 as the plain cancel path. Both callback and ui must be non-null.
     */
    fun recordIndividual(data: ContentData, callback: RecordingListener?) {
        val completable = RecordingManager.cancelRecording(data)
        val consumer: Consumer<Action> = com.symerex.client.connect.core.epg.ActionConsumer(1, ui!!, callback!!) as Consumer<Action>
        runRecordingAction(
            data,
            completable,
            consumer,
            RecordingToastRunnable(1, ui!!),
            callback,
            2
        )
    }

    /**
     * Only quota ordinal 1 checks remaining minutes. Ordinal 2 always allows, and any other
     * ordinal shows the DVR-required alert and returns false. Under ordinal 1, series content
     * always passes.
     */
    fun canRecordWithinQuota(data: ContentData, callback: RecordingListener?): Boolean {
        val ordinal = RecordingManager.quotaType.ordinal
        if (ordinal != 1) {
            if (ordinal != 2) {
                ui!!.showDvrRequiredAlert(callback!!)
                return false
            }
            return true
        }
        // Non-series content needs enough remaining recording minutes for its remaining duration
        val hasSpace: Boolean = when (RecordingManager.quotaType.ordinal) {
            0 -> false
            1 -> {
                if (data.dataType != ContentData.Type.SERIES) {
                    val summary: RecordingUsageSummary = RecordingManager.getRecordingUsageSummary()
                    // Live content counts from now and other content from its start. Example: a
                    // live program ending 5400 s from now needs 90 minutes; with 60 available, the
                    // removal dialog opens and false is returned.
                    val start = if (data.isLiveProgram()) TimeUtils.nowSeconds() else data.getStartTime()
                    val minutes = (data.getEndTime() - start) / 60
                    !(summary.time_available < minutes)
                } else {
                    true
                }
            }
            2 -> true
            else -> throw NoWhenBranchMatchedException()
        }
        if (hasSpace) {
            return true
        }
        ui!!.removeRecording(EpisodeDialogCallback(1, this, data, callback), callback!!)
        return false
    }

    companion object {
        /**
         * Initial value of mode.
         */
        const val DEFAULT_STATE = 0

        /**
         * Returns null for anything that is not a shared reference. The first choice is the
         * existing recording for its recording id, converted to content. Otherwise it takes the
         * first PROGRAM child that can be recorded and already has a series or program recording.
         */
        @JvmStatic
        fun resolveSharedReference(data: ContentData): ContentData? {
            if ("shared_ref" != data.refType) {
                return null
            }
            val sharedRefAssets = data.getChildren()
            val recording = RecordingUtils.getRecording(data.getRecordingId())
            var utilSeriesRecording: ContentData? = null
            if (recording != null) {
                utilSeriesRecording = ContentDataFactory.fromRecording(recording)
            } else if (StringUtils.isNotEmpty(sharedRefAssets)) {
                for (asset in sharedRefAssets) {
                    if ((RecordingUtils.isSeriesRecordedOnChannel(
                            asset.groupKey,
                            asset.getChannelId()
                        ) || RecordingUtils.hasRecordingForProgram(
                            asset.programData
                        )) && asset.dataType == ContentData.Type.PROGRAM && RecordingUtils.canRecordProgram(
                            asset.programData
                        )
                    ) {
                        utilSeriesRecording = asset
                        break
                    }
                }
            }
            if (utilSeriesRecording != null) {
                return utilSeriesRecording
            }
            // Fallback by recordable children: none gives null, exactly one returns that child,
            // and several return the shared reference itself. getRecordingActionType maps that
            // last case to 7.
            if (StringUtils.isNotEmpty(sharedRefAssets)) {
                val arrayList = ArrayList<ContentData>()
                for (candidate in sharedRefAssets) {
                    if (RecordingUtils.canRecordProgram(candidate.programData)) {
                        arrayList.add(candidate)
                    }
                }
                if (arrayList.isEmpty()) {
                    return null
                }
                return if (arrayList.size == 1) arrayList[0] else data
            }
            return null
        }

        /**
         * Only live content on a channel with blackout enabled triggers a request over the
         * program's start and end times. Everything else emits false immediately, without any
         * request.
         */
        @JvmStatic
        fun isBlackedOut(data: ContentData): Single<Boolean> {
            if (data.isLiveProgram()) {
                val channel = AppManager.component.getEpgManager().getChannelById(data.getChannelId())
                return if (ClientUtils.isBlackoutEnabled(channel)) {
                    BlackoutRangeRequester().request(channel, data.getStartTime(), data.getEndTime())
                } else Single.just(java.lang.Boolean.FALSE)
            }
            return Single.just(java.lang.Boolean.FALSE)
        }
    }
}
