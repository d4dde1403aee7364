/*
 * Combines several small callbacks in one class that is both an RxJava 3 Consumer and a Function.
 * caseId picks the branch, and first and second hold the objects captured at construction.
 * accept() performs side effects: reloading a season, reporting an advertising-id error, showing a
 * delete-recording dialog, or finishing a catch-up page load. apply() maps a value to a
 * Completable, a cached network result or an AlertInfo. The two methods share case numbers but not
 * meaning, and any unlisted caseId runs each method's last branch.
 */
package app.deferred

import android.os.Build
import com.symerex.client.connect.core.datasources.DispatchAdapter
import com.symerex.client.connect.core.eas.rest.Alert
import com.symerex.client.connect.core.log.event.context.DeviceInfo
import com.symerex.client.connect.core.log.event.context.EventContext
import com.symerex.client.connect.core.media.authorization.PlaybackException
import com.symerex.client.connect.core.networks.NetworkConstants
import com.symerex.client.connect.core.recording.RecordActionDialogListener
import com.symerex.client.connect.core.recording.RecordingActionHandler
import com.symerex.client.connect.core.recording.RecordingListener
import com.symerex.client.util.StringUtils
import com.fortcollins.tv.platform.R
import alert.AlertInfo
import alert.EasAlertService
import app.catchup.CatchupPager
import io.reactivex.rxjava3.core.Completable
import functions.AdTask
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function
import bratera.PlaybackCheck
import app.login.LogConstants
import java.io.File

class SwitchingConsumer : Consumer<Any>, Function<Any, Any> {

    val caseId: Int
    val first: Any?
    val second: Any?

    constructor(caseId: Int, first: Any?, second: Any?) {
        this.caseId = caseId
        this.first = first
        this.second = second
    }

    override fun accept(`object`: Any) {
        when (caseId) {
            0 -> {
                val viewModelSeasons = first as SeasonPresenter
                val season = second as String
                val emitted = `object` as String
                // Reloads using the season captured at construction, then calls disposeLoad() in
                // that order.
                viewModelSeasons.loadSeason(season)
                viewModelSeasons.disposeLoad()
            }
            1 -> (first as EventContext).onGooglePlayAdvertisingIdError(
                `object` as Throwable,
                second as DeviceInfo
            )
            2 -> {
                val handler = this.first as RecordingActionHandler
                val recordingListener = this.second as RecordingListener
                val positiveButtonCallback = `object` as AdTask
                // The builder comes from the handler for this listener, and the emitted AdTask
                // becomes the positive-button callback inside RecordActionDialogListener.
                val builder = handler.createAlertBuilder(recordingListener)
                builder.titleId = R.string.delete_recording_alert_title
                builder.setButtons(R.string.rec_alert_yes, -1, R.string.rec_alert_no)
                builder.cancelable = true
                builder.buttonListener = RecordActionDialogListener(recordingListener, handler, positiveButtonCallback)
                builder.hideTitle = false
                builder.showWithoutActivity()
            }
            else -> {
                val `$receiver` = first as CatchupPager
                val window = second as MutableList<Any?>
                val list = `object` as List<*>
                // finishLoad runs first, then bookkeeping on the shared window list, which is
                // cleared last so the next page starts with an empty window.
                `$receiver`.finishLoad()
                if (StringUtils.hasItems(window) && Build.VERSION.SDK_INT < 26) {
                    `$receiver`.scheduler.removeCallbacks(`$receiver`.syncTask)
                }
                // Example: an empty window with 7 pending pages decrements to 6; a window of 3
                // items with 7 pending stays at 7; any window with 4 pending decrements to 3.
                if (window.isEmpty() || `$receiver`.pendingPages() < 5) {
                    `$receiver`.updatePendingPages(`$receiver`.pendingPages() - 1)
                }
                window.clear()
            }
        }
    }

    override fun apply(`object`: Any): Any {
        return when (caseId) {
            0 -> {
                val `$receiver` = first as LogConstants
                val check = second as PlaybackCheck
                val passed = `object` as Boolean
                // true completes at once. When $receiver.enabled and check.isBlocking both hold,
                // false prompts through the check, and DispatchAdapter turns the Boolean answer
                // into a Completable. Otherwise it fails with a PlaybackException for the check's
                // type.
                when {
                    passed -> io.reactivex.rxjava3.internal.operators.completable.CompletableEmpty.INSTANCE
                    `$receiver`.enabled && check.isBlocking -> check.prompt()
                        .flatMapCompletable(DispatchAdapter(check, 4) as io.reactivex.rxjava3.functions.Function<Boolean, Completable>)
                    else -> Completable.error(
                        PlaybackException(check.type)
                    )
                }
            }
            1 -> {
                val networks = first as NetworkConstants
                val list = second as List<*>
                val emitted = `object` as List<*>
                // Caches the list captured at construction and returns the cacheNetworks result as
                // the mapped value.
                networks.cacheNetworks(list as List<com.symerex.client.rest.data.NetworkData>)
            }
            else -> {
                val `$receiver` = first as EasAlertService
                val alert = second as Alert
                val file = `object` as File
                val alert_message = alert.alert_message
                // An empty alert_message falls back to the eas_fallback_text resource, and the
                // emitted File is attached as is.
                AlertInfo(
                    if (StringUtils.isEmpty(alert_message)) {
                        `$receiver`.context.getString(R.string.eas_fallback_text)
                    } else
                        alert_message,
                    alert.alert_id,
                    file
                )
            }
        }
    }
}
