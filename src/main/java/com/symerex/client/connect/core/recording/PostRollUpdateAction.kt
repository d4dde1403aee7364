/*
 * Reacts to a chosen post-roll duration by building an update Completable and handing it to the
 * action manager together with a toast action. When the content's group key is recorded as a
 * series, the stored series recording takes the new post roll and is sent again through
 * createSeriesRecording. Otherwise the program data, or failing that the existing recording, is
 * rescheduled with the duration passed as a string. Each branch passes its own trailing code to
 * runRecordingAction: 7 for the series update and 3 for the single recording.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.datasources.ContentData

/**
 * Action that will set the post rolls
 */
class PostRollUpdateAction(
    val operator: RecordingActionManager,
    val content: ContentData,
    val scheduler: RecordingListener?
) : IndexSelectionListener {
    override fun onIndexSelected(postRollDuration: Int) {
        val scheduler = scheduler
        val operator = operator
        val content = content
        val recSettings: io.reactivex.rxjava3.core.Completable
        val keyRecordingSeries = content.groupKey

        if (RecordingUtils.isSeriesRecordedOnChannel(keyRecordingSeries, null)) {
            // update the saved settings in the series recording with the selected post roll value
            val seriesRecording = RecordingManager.getSeriesRecording(content.groupKey)
                ?: throw IllegalStateException("No Existing Series Recording for series: " + content.groupKey)
            // The fetched series recording is changed in place before it is sent, so
            // createSeriesRecording carries the new post roll.
            seriesRecording.postRoll = postRollDuration

            recSettings = RecordingManager.createSeriesRecording(
                seriesRecording,
                content.getSubtitle()
            )

            // operator.ui must be non-null here, or the !! throws before any action runs.
            val newPostRollToast: io.reactivex.rxjava3.functions.Action =
                ExtendSeriesToastRunnable(postRollDuration, content, operator.ui!!)
            operator.runRecordingAction(
                content,
                recSettings,
                null,
                newPostRollToast,
                scheduler,
                7
            )
        } else {
            val strPostRollDuration = postRollDuration.toString()
            // Program data is tried first and the recording second. If both are null, the result
            // is a Completable that fails with IllegalArgumentException when subscribed, so the
            // failure goes through runRecordingAction instead of being thrown here.
            recSettings = (content.programData?.let { programData ->
                RecordingManager.scheduleProgramRecording(
                    programData, strPostRollDuration, "update",
                    true
                )
            }
                ?: content.recording?.let { recording ->
                    RecordingManager.scheduleRecording(
                        recording, strPostRollDuration,
                        "update"
                    )
                }
                ?: io.reactivex.rxjava3.core.Completable.error(
                    IllegalArgumentException("Can not perform Update Recording Operation")
                ))

            val postRollUpdateToast: io.reactivex.rxjava3.functions.Action =
                ExtendPostrollToast(postRollDuration, operator.ui!!)
            operator.runRecordingAction(
                content,
                recSettings,
                null,
                postRollUpdateToast,
                scheduler,
                3
            )
        }
    }
}
