package com.symerex.client.vending

/**
 * Refresh state of the offers and purchases, and whether they were loaded for an anonymous user.
 */
class VendingState {
    enum class RefreshState { NEEDS_REFRESH, REFRESHING, UPDATED }

    @Volatile
    @JvmField
    var refreshState: RefreshState = RefreshState.NEEDS_REFRESH

    @Volatile
    @JvmField
    var anonymous: Boolean = false

    /** Whether vending is on for this app; stays off until vending is set up. */
    @Volatile
    @JvmField
    var enabled: Boolean = false
}
