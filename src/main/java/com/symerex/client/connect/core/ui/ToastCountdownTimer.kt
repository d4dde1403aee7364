/*
 * On Android O and newer, each tick builds a fresh long toast through ToastHelper, while older
 * versions reuse the passed-in toast, which is the one finishing cancels.
 */
package com.symerex.client.connect.core.ui

import android.content.Context
import android.os.Build
import android.os.CountDownTimer
import android.widget.Toast
import app.errors.ErrorCodeBuilder
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.lifecycle.AppLifecycle

/**
 * Countdown timer that shows a toast on every tick while the app is in the foreground.
 */
class ToastCountdownTimer(
    private val context: Context,
    private val message: String,
    private val notifier: ErrorCodeBuilder,
    private val toast: Toast, millisInFuture: Long
) : CountDownTimer(millisInFuture, 3000L) {

    /**
     * With a 5000 ms duration, ticks arrive at about 5000 and 2000 ms left, so the toast gets two
     * chances to show.
     */
    override fun onTick(millisUntilFinished: Long) {
        // If the app is not in the foreground, the tick is skipped, so no toast is shown for that
        // tick.
        val isForeground = AppLifecycle.State.FOREGROUND == AppManager.lifecycle.state

        if (isForeground) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val customToast = ToastHelper.createToast(context.applicationContext, message, notifier, ToastHelper.Duration.LONG)
                customToast.show()
            }
            else {
                toast.show()
            }
        }
    }

    override fun onFinish() {
        toast.cancel()
    }
}
