package com.symerex.client.connect.core.datasources

/**
 * Which recordings a recordings page asks for.
 */
enum class RecordingRequestType {
    INDIVIDUAL_ALL,
    INDIVIDUAL_MOVIES,
    INDIVIDUAL_EPISODE,
    SERIES,
    RECORDING_SERIES
}
