/*
 * Serializes token refreshes through the shared `AuthController.refreshLock`. The caller that gets
 * the lock at once either forces a refresh or reuses the stored token while it is still usable. A
 * caller that finds the lock held blocks until it frees, then reports the stored auth info instead
 * of starting a second refresh. The `refreshAccessToken` function is the entry point; it builds a
 * lambda and runs it right away.
 */
package com.symerex.client.auth

private class RefreshAccessTokenLambda(
    private val force: Boolean,
    private val controller: AuthController,
    private val keepCurrentTokenOnFailure: Boolean,
) : Function0<RefreshResult> {
    override fun invoke(): RefreshResult {
        // `tryLock` does not block. It returns false at once when another refresh holds the lock.
        val gotLock: Boolean = AuthController.refreshLock.tryLock()
        if (gotLock) {
            try {
                return if (force) {
                    AuthController.log.i("Auth", "refreshAccessToken: forcing refresh of access token")
                    controller.forceRefresh(keepCurrentTokenOnFailure)
                } else {
                    currentOrRefresh(controller)
                }
            } finally {
                // The lock is released in `finally`, so a throwing refresh cannot leave other
                // callers blocked.
                AuthController.refreshLock.unlock()
            }
        } else {
            // another refresh is running: wait for it and report the stored result
            AuthController.refreshLock.lock()
            try {
                // The lock is held while reading, so this sees the info the other refresh left
                // behind.
                val info = controller.currentAuthInfo()
                return if (info == null) {
                    RefreshResult.noTokenToRefresh()
                } else {
                    val timestamp = controller.config.authTokenStore.tokenTimestampSecs()
                    // Only `isValid()` is checked here. Expiry is judged later by `isUsable` on
                    // the returned result, for example in `retryAfterRefresh`.
                    return if (info.isValid()) {
                        RefreshResult(error = null, authInfo = info, timestampSecs = timestamp)
                    } else {
                        RefreshResult.noTokenToRefresh()
                    }
                }
            } finally {
                AuthController.refreshLock.unlock()
            }
        }
    }
}

/**
 * The stored auth info while it is still usable (valid and not expired at its timestamp), else
 * a refresh.
 */
private fun currentOrRefresh(controller: AuthController): RefreshResult {
    val info = controller.currentAuthInfo()
    if (info != null) {
        val current = RefreshResult(null, info, controller.config.authTokenStore.tokenTimestampSecs())
        // Both checks must pass: `isUsable` judges expiry from the stored timestamp, and
        // `isAccessTokenExpired` is asked as well.
        if (current.isUsable && !controller.isAccessTokenExpired()) return current
    }
    // This path always passes false, whatever `keepCurrentTokenOnFailure` the caller gave, since
    // that flag only reaches `forceRefresh` on the forced path.
    return controller.forceRefresh(false)
}

/** Refreshes the access token (see RefreshAccessTokenLambda); called by AuthController. */
internal fun refreshAccessToken(controller: AuthController, force: Boolean, keepCurrentTokenOnFailure: Boolean): RefreshResult =
    RefreshAccessTokenLambda(force, controller, keepCurrentTokenOnFailure).invoke()
