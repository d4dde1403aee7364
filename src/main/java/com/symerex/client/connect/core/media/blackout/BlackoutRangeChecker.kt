/*
 * Loads a program key for a channel, asks blackoutApi whether that program's start-to-end range is
 * blacked out, stores the program with the answer in latestRange, and reports the answer to the
 * listener. startRangeCheck disposes any earlier subscription, so only the newest check can
 * deliver a result, and the work is subscribed on the io scheduler. BlackoutPolicyApplier also
 * writes latestRange, turning its flag to true when a blackout starts. The latch has a count of 1,
 * so only the first successful check releases waiting threads.
 */
package com.symerex.client.connect.core.media.blackout

import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.epg.EpgUtils
import com.symerex.client.connect.core.epg.ProgramKey
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.crashlytics.Crashlytics
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.util.TimeUtils
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.internal.disposables.DisposableHelper
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver
import io.reactivex.rxjava3.internal.operators.single.SingleFlatMap
import io.reactivex.rxjava3.internal.operators.single.SingleDoOnSuccess
import java.util.concurrent.CountDownLatch

internal class BlackoutRangeChecker
    (
    val blackoutApi: BlackoutRangeRequester,
    val channel: EpgChannel?,
    listener: BlackoutController
) {
    // Receives the BlackoutController passed to the constructor, so that controller must implement
    // RangeResultListener.
    val listener: RangeResultListener
    var latestRange: Pair<ProgramKey, Boolean>? //is null until a range check has resolved a program
    val latch: CountDownLatch //used to wait for range check to complete
    var subscription: ConsumerSingleObserver<Boolean>?

    fun interface RangeResultListener {
        fun onRangeChecked(isBlacked: Boolean)
    }

    fun startRangeCheck() {
        // When blackout is disabled for the channel, nothing runs and any earlier subscription is
        // left as it is.
        if (!ClientUtils.isBlackoutEnabled(channel)) {
            return
        }

        // Disposing the old observer stops a stale result from overwriting latestRange after a
        // newer check has started.
        val current = subscription
        if (current != null) {
            DisposableHelper.dispose(current)
        }
        // doOnSuccess first sets latestRange to (program, false), so the program counts as not
        // blacked out while the API call for its start_time and end_time is running.
        val rangeCheck =
            SingleFlatMap<ProgramKey, Boolean>(
                SingleDoOnSuccess(
                    EpgUtils.loadChannelPrograms(channel!!.channelId) as io.reactivex.rxjava3.core.Single<ProgramKey>,
                    Consumer<ProgramKey> { pgm ->
                        latestRange = Pair(pgm, false)
                        EventHub.getInstance().debug(
                            TAG,
                            "Running Range check for program " + describeProgram(pgm)
                        )
                    }),
                Function { pgm: ProgramKey ->
                    blackoutApi.checkBlackout(
                        channel,
                        pgm.program.start_time,
                        pgm.program.end_time
                    )
                })
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
        val observer = ConsumerSingleObserver<Boolean>(
            Consumer { isBlackedOut ->
                EventHub.getInstance()
                    .debug(TAG, "Range check complete. Program is blacked out: " + isBlackedOut)
                // The stored program is paired with the result, e.g. (P, false) and true give (P,
                // true); if latestRange was cleared in the meantime, it stays null.
                val pgm = if (latestRange != null) latestRange!!.first else null
                latestRange = if (pgm != null) Pair(
                    pgm,
                    isBlackedOut
                ) else null
                // The count drops before the listener runs; further calls on a latch already at
                // zero have no effect.
                latch.countDown()
                listener.onRangeChecked(isBlackedOut)
            },
            RangeCheckErrorLogger)
        rangeCheck.subscribe(observer)
        // The observer is saved so that the next startRangeCheck can dispose it.
        subscription = observer
    }

    // On failure the error is logged and sent to Crashlytics only; neither latestRange, the latch
    // nor the listener is touched.
    internal object RangeCheckErrorLogger : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            EventHub.getInstance()
                .error(TAG, "Range check failed! Exception: " + throwable)
            Crashlytics.logException(throwable)
        }
    }

    companion object {
        private const val TAG = "BlackoutRangeChecker"
        /**
         * Start and end times are multiplied by 1000 before formatting, so the program data holds
         * them in seconds.
         */
        fun describeProgram(pwsData: ProgramKey): String {
            val pgm: ProgramData = pwsData.program;

            return "[" +
                    "Name:" + pgm.name + ", " +
                    "Time: " + TimeUtils.formatTime(pgm.start_time * 1000) + "-" + TimeUtils.formatTime(
                pgm.end_time * 1000
            ) + ", " +
                    "ID:" + pgm.id +
                    "]"
        }
    }

    override fun toString(): String {
        // A null channel throws here.
        val channelName: String = channel!!.name
        var outRange: String? = null
        if (latestRange != null) {
            outRange =
                describeProgram(latestRange!!.first)
        }
        return "BlackoutRangeChecker(Channel=" + channelName +
                ", LatestRangeChecked=(Program:" + outRange +
                ",Value:" + latestRange?.second +
                "))"
    }


    // Runs after the constructor's property declarations and sets the starting state: no resolved
    // program, an unreleased latch and no subscription.
    init {
        latestRange = null
        latch = CountDownLatch(1)
        subscription = null
        this.listener = listener
    }
}
