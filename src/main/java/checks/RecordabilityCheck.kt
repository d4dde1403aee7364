package checks

import com.symerex.client.connect.core.datasources.ContentData

/** Whether content can take a recording with options: its program has recording enabled. */
object RecordabilityCheck {
    @JvmStatic
    fun isRecordable(data: ContentData): Boolean = data.programData?.is_recording_enabled == true
}
