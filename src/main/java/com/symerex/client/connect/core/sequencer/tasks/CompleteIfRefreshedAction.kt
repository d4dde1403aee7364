/*
 * Completes the owning VendingTask after a successful refresh, but only when it waited; otherwise
 * execute already completed it.
 */
package com.symerex.client.connect.core.sequencer.tasks

import io.reactivex.rxjava3.functions.Action

class CompleteIfRefreshedAction(private val waitForRefresh: Boolean, private val owner: VendingTask) :
    Action {
    override fun run() {
        if (waitForRefresh) owner.taskComplete()
    }
}
