package app.ui.rows

import android.view.KeyEvent

/** Sees a view's key events first; returning true consumes the event. */
fun interface KeyEventInterceptor {
    fun handleKeyEvent(event: KeyEvent): Boolean
}
