/*
 * Handles each tick of the refresh timer by running the case-0 token refresh on the io scheduler.
 * onErrorComplete with alwaysTrue swallows any refresh error, and the returned Disposable is not
 * kept.
 */
package com.symerex.client.auth

import io.reactivex.rxjava3.internal.operators.completable.CompletableSubscribeOn

class RefreshTimerConsumer<T : Any>(val scheduler: TokenRefreshScheduler) : io.reactivex.rxjava3.functions.Consumer<T> {
    override fun accept(t: T) {
        AuthController.Companion.log.i("Auth", "token refresh timer fire")
        val action = ActionRunnable(scheduler, 0)
        val subscribed: io.reactivex.rxjava3.core.Completable =
            io.reactivex.rxjava3.internal.operators.completable.CompletableFromAction(action).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
        io.reactivex.rxjava3.internal.operators.completable.CompletableOnErrorComplete(subscribed, io.reactivex.rxjava3.internal.functions.Functions.alwaysTrue()).subscribe()
    }
}
