/*
 * Routes many small callbacks through one class: field c holds the captured object, and field b
 * picks the behaviour for the rx Action1 and Func2 calls and the error-dialog callback, while
 * onShow and onShowFailed ignore b. Each branch casts c and its arguments to the types it needs,
 * so pairing a b with the wrong c fails with ClassCastException only when the callback fires.
 */
package androidx.media3.exoplayer

import android.app.AlertDialog
import android.content.Intent
import androidx.appcompat.widget.j_2
import app.deeplink.DeepLinkUrls
import app.details.DetailsBaseActivity
import app.dialog.BaseAlertDialog
import app.dialog.ErrorAlertDialog
import app.dialog.OohBlockingAlert
import app.ui.rows.DebouncedScrollListener
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.CoreActivity
import com.symerex.client.connect.core.location.LocationChecker
import com.symerex.client.connect.core.location.LocationDetectionManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.models.CombinedSeasonSource
import com.symerex.client.connect.core.models.EpisodeGroups
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
import com.symerex.client.connect.tv.deeplink.TVDeeplinkActionHandler
import com.symerex.client.connect.tv.playback.PlaybackHelper

class x_2(@JvmField val c: Any?, @JvmField val b: Int) : rx.functions.Action1<Any?>,
    rx.functions.Func2<Any?, Any?, Any?>, ErrorAlertDialog.ErrorCallback, BaseAlertDialog.ShowListener {
    // The roles R8 merged in from library lambdas (media3 track selection, seeking, drm and sample
    // writing; the datatransport event store and scheduler) and the kinds no call site builds are
    // not kept: the libraries run their own lambdas.

    fun onShowFailed() {
        // Here c is another x_2 whose own c is the playback fragment; a null c skips the failure
        // handling.
        val wrapper = c as x_2?
        if (wrapper != null) {
            val fragment = wrapper.c as MobilePlaybackFragment
            fragment.handleFailure()
        }
    }

    override fun onShow(dialog: AlertDialog) {
        val tracker = c as OohBlockingAlert
        tracker.shown = true
    }

    override fun call(value: Any?) {
        // Any b other than 1 or 2 is treated as a scroll-position update.
        when (b) {
            1 -> {
                val handler = c as TVDeeplinkActionHandler
                ToastHelper.show(
                    handler.context,
                    handler.resources.getString(R.string.alexa_play_request_no_result),
                    null,
                    28
                )
            }

            2 -> {
                val errorAction = c as PlaybackHelper
                // The value serves both as message text and as the cause; a non-null value that is
                // not a Throwable throws here, and null gives the message "null" with no cause.
                errorAction.showError(value.toString(), value as Throwable?)
            }

            else -> {
                val tracker = c as DebouncedScrollListener
                val newValue = value as Int
                // Repeated positions are dropped, so the values 3, 3, 5 call onSettled for 3 and 5
                // only; lastPosition changes after onSettled, so onSettled still sees the previous
                // position.
                if (newValue != tracker.lastPosition) {
                    tracker.onSettled(newValue)
                    tracker.lastPosition = newValue
                }
            }
        }
    }

    override fun onError(errorType: ErrorType?) {
        // Only b 13 just logs; any other b treats c as a details screen.
        when (b) {
            13 -> {
                val monitor = c as CoreActivity
                val logger = EventHub.getInstance()
                logger.log(monitor.tag, "Error Alert received: $errorType")
            }

            else -> {
                val activity = c as DetailsBaseActivity
                // Only a details screen that is its task's root (opened from outside the app)
                // goes home; one opened inside the app only finishes.
                if (activity.isTaskRoot) {
                    val flags = intArrayOf(67108864, 268435456)
                    j_2.openDeepLink(
                        activity,
                        DeepLinkUrls.homePath(),
                        flags,
                        -1,
                        Intent().putExtra("goto_featured", true).putExtra("allow_app_launch", true)
                    )
                }
                // The screen finishes whether or not it opened the home deep link.
                activity.finish()
            }
        }
    }

    override fun call(first: Any?, second: Any?): Any? {
        when (b) {
            14 -> {
                val function = c as Function2<Any?, Any?, Any?>
                // The wrapped function's result is cast to Int?, so any other non-null result type
                // throws here.
                return function.invoke(first, second) as Int?
            }

            else -> {
                // Any b other than 14 merges the two episode groups through the captured season
                // source.
                return CombinedSeasonSource.mergeSeasonResults(
                    c as CombinedSeasonSource,
                    first as EpisodeGroups,
                    second as EpisodeGroups
                )
            }
        }
    }
}
