package com.symerex.client.connect.core.media.data

/**
 * Window, in seconds, from which the random delay of a live program's catchup info update is
 * drawn, read from the client config "live_program_catchup_info_update_delay".
 */
class LiveCatchupDelayRange {
    var startSeconds: Int = 0
    var endSeconds: Int = 0
}
