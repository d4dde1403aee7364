/*
 * Turns a stream of integer recovery states into one-off alert dialogs and tracks whether recovery
 * mode (state 1) is active. Callers push states into stateSubject. The subscription built by reset
 * drops states while profile selection is needed, drops repeats, and acts only after one quiet
 * second. Going from 1 to 0 shows the primary-recovery message, and entering 1 shows the
 * disaster-recovery message.
 */
package com.symerex.client.connect.core.dr

import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.login.ProfileManager
import app.dialog.AlertBuilder
import app.dialog.SimpleAlertDialog
import rx.subjects.PublishSubject
import rx.Subscription
import java.util.concurrent.TimeUnit

class DisasterRecoveryManager(private val profileManager: ProfileManager) {

    private var subscription: Subscription? = null
    val stateSubject = PublishSubject.create<Int>()

    private var state: Int = 0

    val isInRecoveryMode: Boolean
        get() {
            return state == 1
        }

    init {
        reset()
    }

    fun reset() {
        state = 0
        subscription?.unsubscribe()

        // Calling reset again unsubscribes the old chain first, so one live subscription remains.
        // The new distinctUntilChanged also forgets the last value, so a 1 sent again after reset
        // alerts again.
        subscription = stateSubject.filter { !profileManager.isProfileSelectionNeeded }
                .distinctUntilChanged()
                .debounce(1L, TimeUnit.SECONDS)
                .subscribe(FunctionInvoker({ value ->
                    val newState = value as Int
                    // A 0 alerts only when it ends recovery mode, so a 0 arriving while already at
                    // 0 shows nothing.
                    if (newState == 0 && this.state == 1) {
                        val builder: AlertBuilder = SimpleAlertDialog.SimpleAlertBuilder()
                        builder.messageId = R.string.primary_recovery_play
                        builder.positiveButtonTextId = R.string.ok
                        builder.cancelable = true
                        builder.showWithoutActivity()
                    } else if (newState == 1) {
                        val builder: AlertBuilder = SimpleAlertDialog.SimpleAlertBuilder()
                        builder.messageId = R.string.disaster_recovery_play
                        builder.positiveButtonTextId = R.string.ok
                        builder.cancelable = true
                        builder.showWithoutActivity()
                    }

                    this.state = newState
                }, 0))
    }

}
