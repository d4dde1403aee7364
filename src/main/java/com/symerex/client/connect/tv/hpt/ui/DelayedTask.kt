/*
 * An RxJava Action that logs the delay and runs its block once the timer completes; the manager is
 * held but unused.
 */
package com.symerex.client.connect.tv.hpt.ui

import io.reactivex.rxjava3.functions.Action

class DelayedTask(
    val transitionManager: AdCarouselTransitionManager,
    val delayMs: Long,
    val block: () -> Unit
) : Action {
    override fun run() {
        AdCarouselTransitionManager.log("Invoking task after delay of $delayMs ms...")
        block.invoke()
    }
}
