package com.symerex.client.connect.core.models

/**
 * Progress of a screen's data load.
 */
enum class LoadingStatus {
    LOADING, COMPLETE, FAILURE
}
