/*
 * Runs the given action once events on eventSubject have paused for 3 seconds, and each new event
 * restarts the wait.
 */
package com.symerex.client.connect.core.util.rx

import app.ui.dispatch.ActionRunnable
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject
import rx.Subscription
import rx.functions.Action1
import java.util.concurrent.TimeUnit

class Debouncer(action: ActionRunnable) {

    private val action: Runnable = action
    val eventSubject: PublishSubject<Boolean> = PublishSubject.create()
    private val delay: Long = 3
    private val timeUnit: TimeUnit = TimeUnit.SECONDS
    private val errorHandler: Action1<Throwable>? = null

    internal var subscription: Subscription? = null

    fun start() {
        // Dropping the earlier subscription first means repeated start calls leave only one
        // debounce chain active.
        subscription?.unsubscribe()

        subscription = eventSubject.debounce(delay, timeUnit)
                .subscribeOn(Schedulers.computation())
                .subscribe({ action.run() }, { error -> errorHandler?.call(error) })
    }

}
