package androidx.core.view

import android.view.View

/**
 * Runnable that runs one of several UI steps, chosen by taskType. target must be the type cast in
 * that branch.
 */
class FocusRequestRunnable(
    val target: Any?,
    val taskType: Int
) : Runnable {
    override fun run() {
        when (taskType) {
            // Asks for focus again once the pending layout pass has run.
            1 -> (target as View).requestFocus()
        }
    }
}
