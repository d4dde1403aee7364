package com.symerex.client.connect.core.media.constants

/**
 * Query parameters added to every non-custom media URL, each with its query key.
 */
enum class MediaPlaybackParams(val key: String) {
    UID("uid"),
    SESSION_ID("session_id"),
    NETWORK_TYPE("network_type"),
    PACKAGE_COUNT("package_count"),
    IN_HOME("in_home"),
    ANT_ID("ant_id"),
    SST("sst")
}
