/*
 * Extends the shared recording action manager for Android screens. The constructor installs a
 * RecordingActionHandler as ui. Opening recording options also leaves a DetailsActivity host by
 * pressing back when mode is 4 after the base call returns.
 */
package com.symerex.client.connect.mobile.recordings

import android.app.Activity
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.recording.RecordingActionManager
import com.symerex.client.connect.core.recording.RecordingListener
import com.symerex.client.connect.core.recording.RecordingView
import app.details.DetailsActivity

class ActivityRecordingActionHandler(val activity: Activity, recordingUIDelegate: RecordingView): RecordingActionManager() {
    init {
        ui = RecordingActionHandler(activity, recordingUIDelegate)
    }

    override fun openRecordingOptions(data: ContentData, listener: RecordingListener?) {
        super.openRecordingOptions(data, listener)
        if (mode == 4) {
            if (activity is DetailsActivity) {
                activity.onBackPressed()
            }
        }
    }
}
