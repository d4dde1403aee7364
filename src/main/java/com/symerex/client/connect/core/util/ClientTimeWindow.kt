package com.symerex.client.connect.core.util

/**
 * A time range of the guide: [startTime] in epoch seconds and its [duration] in seconds.
 */
class ClientTimeWindow(val startTime: Long, val duration: Long)
