package app.di2

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.Recording

/**
 * The recording state of one episode, which decides the actions of the recording actions sheet.
 */
class RecordingActionState(contentData: ContentData, manager: RecordingManager) {
    /** The episode this state was worked out for. */
    @JvmField
    val content: ContentData = contentData

    val program: ProgramData? = contentData.programData

    /** The stored recording of the episode's program, else the one the content carries. */
    val recording: Recording? = program?.let { manager.findRecordingByProgramId(it.id) } ?: contentData.recording

    /** A running or scheduled recording can still get extra time. */
    fun canExtend(): Boolean =
        recording?.let { RecordingUtils.isOngoing(it) || RecordingUtils.isRecordingScheduled(it) } ?: false

    /** Only a running recording can be stopped. */
    fun canStop(): Boolean = recording?.let { RecordingUtils.isOngoing(it) } ?: false
}
