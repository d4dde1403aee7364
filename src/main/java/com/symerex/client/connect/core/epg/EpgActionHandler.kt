/*
 * Serves as a single Action1 callback for several unrelated screens, with kind choosing the branch
 * and target cast to the class that branch expects. Kind 0 refreshes program descriptions in the
 * guide, 1 handles a failed DMA lookup, 2 clears a season cache, 3 handles a failed startup, and
 * any other kind handles a playback buffering timeout. Only kinds 1 and 3 read the emitted value.
 * Kind 3 subscribes itself again as the startup error handler, so a repeated failure comes back
 * through the same branch. A target that does not match its kind fails with a ClassCastException.
 */
package com.symerex.client.connect.core.epg

import rx.functions.Action1
import android.util.Log
import app.dialog.ErrorAlertDialog
import app.errors.ErrorCodeBuilder
import app.support.utils.TimeFormatter
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.lifecycle.RetryCallback
import com.symerex.client.connect.core.location.DmaProvider
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.models.SeasonDataSource
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.mobile.FragmentCallbackAdapter
import com.symerex.client.connect.mobile.SplashFragment
import com.symerex.client.connect.mobile.StartupCompleteAction
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
import com.symerex.client.rest.MobiErrorException
import com.symerex.client.rest.MobiRestUtility
import ui.alert.ErrorAlert

/**
 * Action callback shared by several components; [kind] selects which handler runs.
 */
class EpgActionHandler(val target: Any, val kind: Int) : Action1<Any?> {

    override fun call(obj: Any?) {
        when(kind) {
            0 -> {
                // Walks only the rows and program cells that are currently attached as children,
                // so off-screen programs are not touched.
                val contentView: EpgContentView = (target as EpgFragment).contentView as EpgContentView
                // Reload the description of every visible program
                for (i in 0 until contentView.childCount) {
                    // The holder is cast as nullable so a child without a row holder is skipped by
                    // the safe call below.
                    val row: EpgRowAdapter.RowViewHolder? = contentView.getChildViewHolder(contentView.getChildAt(i)) as EpgRowAdapter.RowViewHolder?
                    row?.run {
                        // Inner loop over the program cells attached inside this row's horizontal
                        // list.
                        for (j in 0 until programRow.childCount) {
                            val holder: ProgramListAdapter.ProgramViewHolder? = programRow.findContainingViewHolder(programRow.getChildAt(j)) as ProgramListAdapter.ProgramViewHolder?
                            holder?.loadDescription()
                        }
                    }
                }
            }
            1 -> {
                val provider = target as DmaProvider
                val e: Throwable = obj as Throwable
                // Both fields are cleared before the error is examined, so they end up null on
                // every path through this branch.
                provider.dmaName = null
                provider.zipCode = null

                // This expects the throwable to carry a MobiErrorException; if none can be
                // extracted, the failure is logged as is.
                val mobiError: MobiErrorException = (e as? MobiErrorException ?: (e as? retrofit2.HttpException)?.let { MobiRestUtility.convertHttpException(it) })
                    ?: run {
                        // Reached when the throwable is neither a MobiErrorException nor an
                        // HttpException that can be converted; the raw stack trace is logged, the
                        // zip code is cleared, and the branch returns.
                        EventHub.getInstance().error("DmaProvider", "DMA Service API request failed: " + Log.getStackTraceString(e))
                        EventHub.getInstance().eventContext.updateZipCode(null)
                        return
                    }
                // Known error codes map to fixed error type numbers, and any other code maps to
                // -1.
                val errorType: Int = when (mobiError.errorCode) {
                    "DMA5001" -> 9
                    "DMA5002" -> 10
                    "DMA4001" -> 6
                    "GA4002" -> 7
                    "GA4004" -> 8
                    else -> -1
                }
                // Builds the logged error description from the mapped type, the "LOC" prefix and
                // the error itself.
                val errorMessage: String? = TimeFormatter.formatError(errorType, "LOC", mobiError)
                EventHub.getInstance()
                    .error(
                        "DmaProvider",
                        "DMA Service API request failed with " + errorMessage + ", message " + mobiError.errorMessage + " Stack trace - " + Log.getStackTraceString(mobiError) + " "
                    )
                // The zip code is cleared in the event context on both the fallback and the mapped
                // path.
                EventHub.getInstance().eventContext.updateZipCode(null)
            }
            2 -> {
                (target as SeasonDataSource).loadedCache.clear()
            }
            3 -> {
                val fragment: SplashFragment  = target as SplashFragment
                EventHub.getInstance().verbose("c0", "this is an activity subscribing to on error()")
                // The earlier startup subscription is dropped before a new one is made, so only
                // one is active at a time.
                val subscription = fragment.startupSubscription
                if (null != subscription) {
                    subscription.unsubscribe()
                    fragment.startupSubscription = null
                }
                // The user is told that the start failed: the alert's retry runs the start again
                // (its cancel closes the app), and the splash waits on that run as it waited on this.
                val builder = ErrorAlert.Builder("Startup sequence failed: $obj")
                // Retry goes through the app lifecycle, and checkNetworkError is given the
                // fragment context before the alert is shown.
                builder.setRetryListener(RetryCallback(AppManager.lifecycle))
                builder.checkNetworkError(fragment.context)
                builder.showIn(fragment.activity)
                // The unchecked cast works because call accepts Any?, so this same handler
                // receives the next startup error.
                @Suppress("UNCHECKED_CAST")
                fragment.startupSubscription = AppManager.getStartupObservable().subscribe(Action1<Boolean> { },
                    this as Action1<Throwable>, StartupCompleteAction(fragment, FragmentCallbackAdapter(fragment)))
            }
            else -> {
                // Covers every kind other than 0 to 3.
                val fragment = target as MobilePlaybackFragment
                EventHub.getInstance().debug("MobilePlaybackFragment", "Buffering timeout occured")
                // Playback is reset before the alert is built, so the alert appears over a stopped
                // player.
                fragment.resetPlayback()
                EventHub.getInstance().debug("MobilePlaybackFragment", "Showing network error Alert")
                // The displayed code comes from the "NET" prefix with subcode 1, turned into text
                // by describe.
                var info: ErrorCodeBuilder = ErrorCodeBuilder("NET")
                info.subcode = 1
                val errorCode = info.describe()
                ErrorAlertDialog.ErrorAlertBuilder(ErrorType.NETWORK_ERROR).apply {
                    titleId = R.string.network_timeout_error_title
                    messageId = R.string.network_timeout_error_message
                    code = errorCode
                    // Shown without passing an activity, unlike the startup alert, which is shown
                    // in the fragment's activity.
                    showWithoutActivity()
                }
            }
        }
    }
}
