package com.symerex.client.connect.core.media.params

/**
 * Player settings of the multiview tiles, read from the client config "multiviewplayer_config".
 * Without that entry the tiles use the inline switch group and an uncapped bitrate.
 */
class MultiViewPlayerInitConfig {
    var useMainSwitchgroup = false
    var stereoAudioOnly = false
    var disableSecureVideoPath = false
    var avcVideoDecoderOnly = false
    var maxBitratebps = Int.MAX_VALUE
}
