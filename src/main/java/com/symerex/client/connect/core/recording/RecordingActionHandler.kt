/*
 * Base for recording UI handlers: it supplies shared alert, toast and cancel handling, while
 * subclasses implement scheduling, removal, series and option operations. recordContent is the
 * public entry point: it wraps content in a SeriesRecordingState and passes it to the subclass's
 * startRecordingRequest. Alerts built through createAlertBuilder report a cancel to the caller's
 * listener as status 0 through notifyCancelled, so a dialog closed by cancelling still reaches the
 * caller.
 */
package com.symerex.client.connect.core.recording

import android.content.Context
import app.connect.component.ConnectComponentImpl
import app.dialog.SimpleAlertDialog
import app.localization.LocalizedStrings
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOptionsRepository
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.core.util.AlertUtils
import com.symerex.client.connect.core.util.ClientUtils

abstract class RecordingActionHandler(val mContext: Context) : RecordingView {

    /**
     * Resolved once per instance from the app dependency provider; the cast throws
     * ClassCastException if the provider is not a ConnectComponentImpl.
     */
    val strings: LocalizedStrings = (AppManager.getDependencyProvider() as ConnectComponentImpl).networkConfig

    /**
     * Alerts built here share one cancel behaviour: cancelling the dialog sends notifyCancelled to
     * the given listener, so callers should start from this builder rather than a bare one.
     */
    fun createAlertBuilder(actionNotified: RecordingListener): SimpleAlertDialog.SimpleAlertBuilder {
        val builder = SimpleAlertDialog.SimpleAlertBuilder()
        builder.cancelListener = android.content.DialogInterface.OnCancelListener { notifyCancelled(actionNotified) }
        return builder
    }

    fun showToast(message: String) {
        ToastHelper.show(mContext, message, ToastHelper.Duration.LONG, 24)
    }

    /**
     * Shown without an Activity; positive-button clicks go to a RecordActionConfirmListener that
     * holds this handler and the listener.
     */
    fun showDvrRequiredAlert(actionNotified: RecordingListener) {
        val builder = createAlertBuilder(actionNotified)
        builder.titleId = R.string.need_dvr_to_record_alert_title
        builder.message = strings.getResolvedString(R.string.add_dvr_to_account_alert_message)
        builder.positiveButtonTextId = R.string.rec_alert_ok
        builder.negativeButtonTextId = -1
        builder.buttonListener = RecordActionConfirmListener(this, actionNotified)
        builder.showWithoutActivity()
    }

    fun recordContent(content: ContentData?, actionNotified: RecordingListener) {
        // When isDeviceSupported returns true, only the disaster-recovery alert is shown and no
        // recording request starts.
        if (ClientUtils.isDeviceSupported()) {
            AlertUtils.showDisasterRecoveryAlert()
            return
        }
        // Null content is ignored silently, with no call to the listener.
        if (content != null) {
            val dependencyProvider = AppManager.getDependencyProvider()
            val start = SeriesRecordingState(content, SeriesOptionsRepository(dependencyProvider))
            startRecordingRequest(start, actionNotified)
        }
    }

    abstract fun scheduleRecording(content: ContentData, actionNotified: RecordingListener)

    abstract fun removeRecording(task: functions.AdTask, actionNotified: RecordingListener)

    abstract fun recordSeries(input: ContentData, actionNotified: RecordingListener)

    abstract fun recordWithOptions(content: ContentData, forceRecord: Boolean, recordingOptions: PostRollSettingsModel, seriesOptionsUpdateAction: PostRollUpdateAction)

    abstract fun clearPending()

    abstract fun startRecordingRequest(input: SeriesRecordingState, actionNotified: RecordingListener)

    companion object {
        @JvmStatic
        fun notifyCancelled(actionNotified: RecordingListener?) {
            // Sends status 0 with updated false; a kind-0 RecordingCallbackAdapter treats status 0
            // as a cue to call performRecordAction. A null listener makes this do nothing.
            actionNotified?.onRecordingStateChanged(0, false)
        }
    }
}
