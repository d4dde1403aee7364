package com.symerex.client.connect.core.lifecycle

import android.app.Activity
import app.activitylaunch.RxSchedulers
import app.loaders.ProviderFactory
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.sequencer.task.SequenceBuilder
import rx.Observable
import rx.Subscription
import rx.subjects.PublishSubject

/**
 * Runs the app's startup tasks once per process. Subscribers of [completion] hear when startup has
 * finished or failed; a failed sequence can be started again.
 */
class AppStartupSequence(private val provider: Provider, val schedulers: RxSchedulers) {

    /** Builds the task groups of one startup run for the activity that starts it. */
    fun interface Provider {
        fun createSequence(activity: Activity): SequenceBuilder<*>
    }

    enum class SequenceState {
        UNINITIALIZED, INITIALIZED
    }

    @JvmField
    var state = SequenceState.UNINITIALIZED

    /** True from start until the tasks complete or fail. */
    @JvmField
    var starting = false

    var isRunning: Boolean
        get() = starting
        set(value) {
            starting = value
        }

    val running: Boolean
        get() = starting

    var completionSubject: PublishSubject<Boolean> = PublishSubject.create()
    var completion: Observable<Boolean> = completionSubject.cache()

    /** Completes, or fails, when the current or next run ends. */
    val observable: Observable<Boolean>
        get() = completion

    private var subscription: Subscription? = null

    fun start(activity: Activity) {
        if (state == SequenceState.INITIALIZED || starting) return
        starting = true
        profiler.startTimer("startup")
        EventHub.getInstance().info("Sequence", "Startup sequence starting")
        val onError = StartupErrorHandler(this)
        subscription = provider.createSequence(activity).toCompletable()
            .subscribeOn(schedulers.ioScheduler()).observeOn(schedulers.reporter())
            .subscribe(StartupTask(this, 0)) { onError(it) }
    }

    /** Stops a run in progress; the state is left as it was. */
    fun stop() {
        cleanUp()
        starting = false
    }

    /** Forgets a finished run, so the next start runs every task again. */
    fun reset() {
        stop()
        state = SequenceState.UNINITIALIZED
    }

    fun cleanUp() {
        subscription?.unsubscribe()
        subscription = null
    }

    companion object {
        /** Startup timings: elapsed times by task id, and stored stamps such as first_screen. */
        @JvmField
        val providers = ProviderFactory<Any>()

        @JvmField
        val profiler = providers

        /** Set once the startup performance event has been published. */
        @JvmField
        var startupReported = false

        @JvmStatic
        fun getStartupTimer(): ProviderFactory<Any> = providers
    }
}
