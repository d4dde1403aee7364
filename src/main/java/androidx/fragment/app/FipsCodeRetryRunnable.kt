package androidx.fragment.app

import com.symerex.client.connect.mobile.eas.MobileEASController

/**
 * Runnable that runs one of several steps, chosen by taskType. target must be the type cast in
 * that branch.
 */
class FipsCodeRetryRunnable(
    val target: Any?,
    val taskType: Int
) : Runnable {
    override fun run() {
        when (taskType) {
            // Retries by starting a fresh FIPS code lookup.
            1 -> (target as MobileEASController).loadFipsCode()
        }
    }
}
