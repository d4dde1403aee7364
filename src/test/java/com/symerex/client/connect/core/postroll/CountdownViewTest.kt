/*
 * Checks the order of CountdownView's listener callbacks with RxJava time under the test's
 * control. Computation work runs on a TestScheduler that is advanced by hand, IO work runs
 * immediately, and the main looper is idled after each step so callbacks posted there run.
 */
package com.symerex.client.connect.core.postroll

import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rx.plugins.RxJavaHooks
import rx.schedulers.Schedulers
import rx.schedulers.TestScheduler
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CountdownViewTest {

    /**
     * RxJava hooks are global, so they are reset after the test to keep the scheduler swaps out of
     * other tests.
     */
    @After
    fun resetHooks() = RxJavaHooks.reset()

    @Test
    fun restartCancelsThenTicksDownToZeroAndStops() {
        val clock = TestScheduler()
        RxJavaHooks.setOnComputationScheduler { clock }
        RxJavaHooks.setOnIOScheduler { Schedulers.immediate() }
        val events = ArrayList<String>()
        val view = CountdownView(RuntimeEnvironment.getApplication())
        view.listener = object : CountdownView.CountdownListener {
            override fun onCountdownStarted() { events.add("start") }
            override fun onCountdownCancelled() { events.add("cancel") }
            override fun onCountdownTick() { events.add("tick${view.currentCountdownSeconds}") }
            override fun onCountdownFinished() { events.add("finish") }
        }
        view.setCountdownStart(2)
        // Starting twice in a row gives start, cancel, start: the second call cancels the running
        // countdown first.
        view.startCountdown()
        view.startCountdown()
        // From a start of 2, three one-second steps give tick1, tick0 and finish, followed by one
        // more cancel.
        repeat(3) {
            clock.advanceTimeBy(1, TimeUnit.SECONDS)
            shadowOf(Looper.getMainLooper()).idle()
        }

        assertEquals(listOf("start", "cancel", "start", "tick1", "tick0", "finish", "cancel"), events)
        assertEquals("0", view.text.toString())
    }
}
