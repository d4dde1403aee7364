package androidx.appcompat.widget

import ui.alert.ErrorAlert

/**
 * Runnable that runs one of several steps, chosen by taskType. target must be the type cast in
 * that branch.
 */
class RetryCancelRunnable(
    val target: Any?,
    val taskType: Int
) : Runnable {
    override fun run() {
        when (taskType) {
            // The dialog's continue button gives up the retry.
            24 -> (target as ErrorAlert.RetryListener).onCancel()
        }
    }
}
