package com.symerex.client.reta.android.store

/**
 * State of a stored RETA event: waiting to be sent, or being published. value is what the
 * status column holds.
 */
enum class EventStatus(val value: String) {
    NEW("new"),
    PUBLISHING("publishing")
}
