/*
 * On click, passes the content to the owner's performRecordAction with a RecordButtonCallback
 * carrying position, button, content and listener. The button itself is left clickable.
 */
package com.symerex.client.connect.core.recording

import android.view.View
import android.widget.Button
import com.symerex.client.connect.core.datasources.ContentData

/**
 * Click listener that performs the record action for the given content.
 */
class RecordingConfirmClickListener(
    private val position: Int,
    private val button: Button,
    private val contentData: ContentData,
    private val callback: RecordingListener?,
    private val owner: RecordingButtonBinder
) : View.OnClickListener {

    override fun onClick(v: View?) {
        owner.recordingActionHandler.performRecordAction(
            contentData,
            RecordButtonCallback(position, button, contentData, callback, owner)
        )
    }
}
