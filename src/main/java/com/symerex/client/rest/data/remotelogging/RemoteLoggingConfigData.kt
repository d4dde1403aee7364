package com.symerex.client.rest.data.remotelogging

/**
 * Remote logging config: the device or partner that is whitelisted, the lowest level sent and
 * the log tags left out.
 */
class RemoteLoggingConfigData {
    var remote_log_config: RemoteLoggingConfig? = null

    /** Levels from most to least verbose; a level is sent when it is at or above the config's. */
    enum class LogLevel { trace, debug, info, warn, error }

    class RemoteLoggingConfig {
        var device_id: String? = null
        var partner_id: String? = null
        var log_level: LogLevel? = null
        var exclusion_list: Collection<String> = emptySet()
    }
}
