package com.symerex.client.connect.core.epg

/** The time window the guide loads programs for, in epoch seconds. */
class EpgLoadWindow {
    @JvmField var startTime: Long = 0L
    @JvmField var endTime: Long = 0L
}
