package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.datasources.ContentData
import functions.AdTask

/** Kind 1: after the quota dialog freed room, the record action for the content runs again. */
class EpisodeDialogCallback(
    val kind: Int,
    private val owner: RecordingActionManager,
    private val data: ContentData,
    private val callback: RecordingListener?
) : AdTask {
    override fun run() {
        owner.performRecordAction(data, callback)
    }
}
