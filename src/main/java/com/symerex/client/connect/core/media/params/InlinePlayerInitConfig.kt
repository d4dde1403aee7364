package com.symerex.client.connect.core.media.params

/**
 * Player settings of the TV inline (preview) player, read from the client config
 * "inlineplayer_config".
 */
class InlinePlayerInitConfig {
    var useHardwareVideoDecoder = true
}
