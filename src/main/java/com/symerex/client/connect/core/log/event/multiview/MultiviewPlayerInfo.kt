package com.symerex.client.connect.core.log.event.multiview

import com.symerex.client.connect.core.log.BaseLogInfo

/** Playback figures of one multiview tile; the frame-drop totals add up over the tile's life. */
class MultiviewPlayerInfo : BaseLogInfo() {
    var maxBitratebps = 0
    var playbackStarted = false
    var mediaError: String? = null
    var totalFrameDropped = 0L
    var frameDropEventCount = 0
}
