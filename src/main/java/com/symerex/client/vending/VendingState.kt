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

    /** Whether vending was set up (offers store, refresher and API in place); off until then. */
    @Volatile
    @JvmField
    var initialized: Boolean = false

    /** Whether offers and purchases were loaded at least once. */
    @Volatile
    @JvmField
    var loaded: Boolean = false
}
