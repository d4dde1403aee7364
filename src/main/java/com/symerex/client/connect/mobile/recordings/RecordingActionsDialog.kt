/*
 * Shows a bottom sheet of actions for one episode's recording, and picks which buttons appear from
 * the episode's recording state. The caller must assign contentData before the view is created.
 * onViewCreated looks up the five buttons, sets their visibility from a RecordingActionState and
 * sends every click to one shared click listener. Each onResume publishes contentData as the
 * current content in EventHub and records an analytics state.
 */
package com.symerex.client.connect.mobile.recordings

import com.adobe.mobile.Analytics
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.fortcollins.tv.platform.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.recording.RecordingActionManager
import com.symerex.client.connect.core.recording.RecordingListener
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.util.TimeUtils
import app.di2.RecordingActionState

/**
 * Bottom sheet dialog listing the recording actions available for an episode.
 */
class RecordingActionsDialog : BottomSheetDialogFragment() {
    /**
     * Must be assigned before onViewCreated or onResume runs, otherwise reading it throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var contentData: ContentData
    internal lateinit var refreshAction: RecordingListener
    internal lateinit var recordingActions: RecordingActionManager
    internal lateinit var infoButton: Button
    internal lateinit var deleteButton: Button
    internal lateinit var stopButton: Button
    internal lateinit var extendButton: Button
    internal lateinit var cancelButton: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.recording_actions_dialog, container, false)
    }

    override fun onResume() {
        super.onResume()
        val content = EventHub.getInstance().currentContent
        content.updateContentData(contentData)
        // A missing recording counts as scheduled, so only an existing recording that is not
        // scheduled is tracked as Recorded.
        val analyticsString = if (contentData.recording == null
                || RecordingUtils.isRecordingScheduled(contentData.recording)) {
            "Episode Recording Actions/Scheduled"
        } else {
            "Episode Recording Actions/Recorded"
        }
        Analytics.trackState(analyticsString, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Because of the !!, a layout that lacks one of these ids fails here with a
        // NullPointerException instead of failing later.
        infoButton = view.findViewById(R.id.btn_info)!!
        deleteButton = view.findViewById(R.id.btn_delete)!!
        stopButton = view.findViewById(R.id.btn_stop)!!
        extendButton = view.findViewById(R.id.btn_extend)!!
        cancelButton = view.findViewById(R.id.btn_cancel)!!

        // getDialog returns null when the fragment is not shown as a dialog, and then no expand
        // listener is attached.
        dialog?.setOnShowListener(BottomSheetExpandListener())

        // Determine what recording actions are available for this episode
        RecordingActionState(contentData, RecordingManager).let { actionState ->
            extendButton.visibility = if (actionState.canExtend()) View.VISIBLE else View.GONE
            val recording = actionState.recording
            // With a recording, the episode is scheduled only if its status equals "scheduled",
            // ignoring case. Without a recording, the program must start after the current time,
            // and a missing program gives false.
            val isEpisodeScheduled = if (recording != null) {
                "scheduled".equals(recording.recording_status, true)
            } else {
                actionState.program?.let { it.start_time > TimeUtils.now() } ?: false
            }
            cancelButton.visibility = if (isEpisodeScheduled) View.VISIBLE else View.GONE
            // Delete appears only when a recording exists and RecordingUtils reports it as
            // available; a null recording gives false and hides the button.
            deleteButton.visibility = if (actionState.recording?.let { RecordingUtils.isRecordingAvailable(it) }
                            ?: false) View.VISIBLE else View.GONE
            stopButton.visibility = if (actionState.canStop()) View.VISIBLE else View.GONE
        }

        // Route each button's click to the recording actions listener
        val recordingActionsDialog = this
        // One listener serves all five buttons, and it is given this dialog.
        RecordingActionsDialogClickListener(recordingActionsDialog).let { listener ->
            infoButton.setOnClickListener(listener)
            deleteButton.setOnClickListener(listener)
            stopButton.setOnClickListener(listener)
            extendButton.setOnClickListener(listener)
            cancelButton.setOnClickListener(listener)
        }
    }

}
