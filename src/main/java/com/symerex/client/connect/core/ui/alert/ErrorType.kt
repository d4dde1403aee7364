package com.symerex.client.connect.core.ui.alert

/**
 * The kind of failure an error alert reports.
 */
enum class ErrorType {
    NETWORK_ERROR,
    DATA_ERROR,
    AUTHENTICATION_ERROR,
    MEDIA_ERROR,
    GENERIC_ERROR,
    SERVER_ERROR,
    CHANNELS_NOT_FOUND_ERROR,
    SUBSCRIPTION_REQUIRED_ERROR,
    RECORDING_NOT_FOUND_ERROR,
    GEO_LOCATION_ERROR,
    DEEPLINK_ERROR
}
