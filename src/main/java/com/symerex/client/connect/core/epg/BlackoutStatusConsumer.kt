package com.symerex.client.connect.core.epg

import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.recording.RecordActionConfirmListener
import com.symerex.client.connect.core.recording.RecordingActionManager
import com.symerex.client.connect.core.recording.RecordingListener
import io.reactivex.rxjava3.functions.Consumer

/**
 * Kind 1: the blackout answer for recordable content. Blacked-out content gets the blackout alert,
 * whose buttons report the action as cancelled; otherwise the record options with post roll open.
 */
class BlackoutStatusConsumer(
    val kind: Int,
    private val owner: RecordingActionManager,
    private val callback: RecordingListener?,
    private val data: ContentData,
) : Consumer<Boolean> {

    override fun accept(blackedOut: Boolean) {
        if (!blackedOut) {
            owner.recordWithConfirmation(data, callback)
            return
        }
        val ui = owner.ui ?: return
        val builder = ui.createAlertBuilder(callback!!)
        builder.message = ui.strings.getResolvedString(R.string.alert_record_blackout_message)
        builder.positiveButtonTextId = R.string.rec_alert_ok
        builder.negativeButtonTextId = -1
        builder.buttonListener = RecordActionConfirmListener(ui, callback)
        builder.showWithoutActivity()
    }
}
