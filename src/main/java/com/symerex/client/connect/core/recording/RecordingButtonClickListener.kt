/*
 * Click handler for a record button that routes the action through the owner's
 * recordingActionHandler. Series content goes to performRecordAction, other content to
 * dispatchRecordAction with its position. In both cases a RecordButtonClickCallback carries the
 * follow-up.
 */
package com.symerex.client.connect.core.recording

import android.view.View
import android.widget.Button
import com.symerex.client.connect.core.datasources.ContentData

class RecordingButtonClickListener(
    private val position: Int,
    private val duration: Int,
    private val button: Button,
    private val contentData: ContentData,
    private val callback: RecordingListener?,
    private val owner: RecordingButtonBinder,
    private val isSeries: Boolean,
    private val isSet: Boolean
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Disabled before dispatch so further taps on this button are ignored while the action
        // runs.
        button.isClickable = false
        val clickCallback = RecordButtonClickCallback(
            button,
            isSet,
            owner,
            contentData,
            duration,
            callback
        )
        if(isSeries){
            owner.recordingActionHandler.performRecordAction(contentData, clickCallback)
        }else{
            owner.recordingActionHandler.dispatchRecordAction(position, contentData, clickCallback)
        }
    }
}
