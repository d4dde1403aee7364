package com.symerex.client.connect.core.util

/**
 * Outcome of a data request shown on a screen; callers branch on the ordinal, success first.
 */
enum class DataRequestStatus {
    SUCCESS, DATA_ERROR, NETWORK_ERROR
}
