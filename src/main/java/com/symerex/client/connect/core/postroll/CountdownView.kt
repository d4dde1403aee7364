package com.symerex.client.connect.core.postroll

import android.content.Context
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * A TextView that implements and displays a simple countdown.
 * The text for display is provided by a [CountdownTextProvider].
 * We hook into updates from [CountdownListener].
 */
public class CountdownView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attr, defStyleAttr) {

    /** The number of seconds that the countdown is currently on. */
    public var currentCountdownSeconds: Int = 15

    /** The highest number of seconds for this countdown. */
    public var countdownStartSeconds: Int = 15
        /**
         * Only setCountdownStart changes this value, so the start value and the displayed value
         * are always set together.
         */
        private set

    /** The subscription that ticks the countdown down. */
    private var countdownSubscription: Subscription? = null

    /** The formatter to use when displaying the countdown. */
    public var textProvider: CountdownTextProvider? = null

    /** A listener for countdown events. */
    public var listener: CountdownListener? = null

    /**
     * Tick down by one second from the current countdown value.
     * Set the displayed value and trigger [CountdownListener.onCountdownTick].
     * Trigger [CountdownListener.onCountdownFinished] when the countdown reaches zero.
     * @return true while the countdown should keep ticking, false once it is done.
     */
    private fun tick(): Boolean {
        // At zero or below nothing is reported, so a countdown started at 0 stops on its first
        // tick without ever calling onCountdownFinished.
        if (currentCountdownSeconds > 0) {
            currentCountdownSeconds--

            setTextForCountdown(currentCountdownSeconds)
            listener?.onCountdownTick()

            // onCountdownFinished fires only on the tick that moves the value from 1 to 0.
            if (currentCountdownSeconds == 0) {
                listener?.onCountdownFinished()
                return false
            }

            return true
        }

        return false
    }

    /** If countdown is running, cancel it. */
    public fun cancelCountdown() {
        // Only a running countdown is cancelled and reported, so repeated calls report
        // onCountdownCancelled once. A countdown that reaches zero is also cancelled here, so
        // onCountdownCancelled follows onCountdownFinished.
        countdownSubscription?.also {
            it.unsubscribe()
            countdownSubscription = null
            listener?.onCountdownCancelled()
        }
    }

    /**
     * textProvider is still null here, so this placeholder is always the plain number 15.
     */
    init {
        // Render an initial state for the counter as a placeholder.
        setTextForCountdown(15)
    }

    /**
     * Without a provider, the bare number is shown unstyled.
     */
    private fun setTextForCountdown(seconds: Int) {
        val sequence: SpannableStringBuilder? = textProvider?.formatCountdown(seconds)

        sequence?.also {
            setText(it, TextView.BufferType.SPANNABLE)
        } ?: setText(seconds.toString(), TextView.BufferType.NORMAL)
    }

    /**
     * Start or reset the countdown.
     * Count down once per second, triggering [CountdownListener.onCountdownTick] on each tick.
     * Trigger [CountdownListener.onCountdownStarted] and [CountdownListener.onCountdownFinished].
     */
    public fun startCountdown() {
        setTextForCountdown(countdownStartSeconds)
        currentCountdownSeconds = countdownStartSeconds

        // Stopping the previous run reports onCountdownCancelled before the new run reports
        // onCountdownStarted. The text set above may then be replaced by that listener until the
        // first tick.
        cancelCountdown()

        // Stop the timer once the countdown can no longer tick.
        val onTick: (Long) -> Unit = {
            if (!tick()) {
                cancelCountdown()
            }
        }

        // The first tick comes one second after subscribing, then one every second. Ticks and
        // listener calls run on the main thread. For example, a start of 15 shows 14 after 1 s and
        // finishes at 15 s.
        countdownSubscription = Observable
            .timer(1, 1, TimeUnit.SECONDS, Schedulers.computation())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                onTick,
                // Timer errors are ignored.
                { }
            )

        listener?.onCountdownStarted()
    }

    /** Set the maximum countdown value. */
    public fun setCountdownStart(seconds: Int) {
        // A running countdown is not stopped here; it keeps ticking down from the new value.
        currentCountdownSeconds = seconds
        countdownStartSeconds = seconds

        setTextForCountdown(seconds)
    }

    /**
     * Class for listening to changes in a countdown.
     */
    public interface CountdownListener {
        /** Invoked whenever a new countdown has been started. */
        public fun onCountdownStarted()

        /** Invoked whenever the countdown has been canceled. */
        public fun onCountdownCancelled()

        /** Invoked when the countdown value has changed. */
        public fun onCountdownTick()

        /** Invoked whenever a countdown has been completed. */
        public fun onCountdownFinished()
    }

    /**
     * Convenience interface, similar to a Java 8 Function, for
     * formatting text for a countdown field.
     */
    public interface CountdownTextProvider {
        /**
         * Produce a styled display text for the countdown.
         * @param seconds The number of seconds remaining.
         * @return An appropriately styled SpannableStringBuilder.
         */
        public fun formatCountdown(seconds: Int): SpannableStringBuilder
    }
}
