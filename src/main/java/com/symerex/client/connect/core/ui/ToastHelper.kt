package com.symerex.client.connect.core.ui

import android.content.Context
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.Toast
import app.errors.ErrorCodeBuilder

/**
 * Shows one toast at a time: a new toast cancels the one still on screen.
 */
object ToastHelper {

    enum class Duration(val length: Int) {
        SHORT(Toast.LENGTH_SHORT), LONG(Toast.LENGTH_LONG)
    }

    @JvmField
    var currentToast: Toast? = null

    /**
     * A null duration is short. A [bottomOffsetDp] above 0 raises the toast that far above the
     * bottom of the screen.
     */
    @JvmStatic
    @JvmOverloads
    fun show(context: Context, message: String?, duration: Duration? = Duration.SHORT, bottomOffsetDp: Int = 0): Toast {
        val toast = Toast.makeText(context, message, (duration ?: Duration.SHORT).length)
        if (bottomOffsetDp > 0) {
            val offset = (bottomOffsetDp * context.resources.displayMetrics.density).toInt()
            toast.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, offset)
        }
        currentToast?.cancel()
        currentToast = toast
        toast.show()
        return toast
    }

    @JvmStatic
    @JvmOverloads
    fun showToast(context: Context, message: String?, duration: Duration? = Duration.SHORT, bottomOffsetDp: Int = 0) =
        show(context, message, duration, bottomOffsetDp)

    /** A duration in milliseconds picks the toast length: up to 2 seconds is short. */
    @JvmStatic
    fun showToast(context: Context, message: String?, durationMillis: Long) =
        show(context, message, if (durationMillis > 2000L) Duration.LONG else Duration.SHORT)

    @JvmStatic
    @JvmOverloads
    fun showMessage(context: Context, message: String?, duration: Duration? = Duration.SHORT, bottomOffsetDp: Int = 0) =
        show(context, message, duration, bottomOffsetDp)

    /**
     * The error's code, e.g. "(NET-404)", follows the message.
     */
    @JvmStatic
    fun createToast(context: Context, message: String, notifier: ErrorCodeBuilder, duration: Duration): Toast {
        val code = notifier.describe()
        return Toast.makeText(context, if (code.isEmpty()) message else "$message $code", duration.length)
    }

    /**
     * Keeps the message on screen for [durationMillis] by showing it again every 3 seconds.
     */
    @JvmStatic
    fun displayMessage(context: Context, message: String, durationMillis: Long) {
        // Toasts and timers need a looper, so the work runs on the main thread.
        Handler(Looper.getMainLooper()).post {
            show(context, message, Duration.LONG)
            object : CountDownTimer(durationMillis, 3000L) {
                override fun onTick(millisUntilFinished: Long) {
                    currentToast?.show()
                }

                override fun onFinish() {
                    currentToast?.cancel()
                }
            }.start()
        }
    }
}
