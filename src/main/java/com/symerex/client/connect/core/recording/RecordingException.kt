package com.symerex.client.connect.core.recording

import com.symerex.platform.core.dto.ErrorWrapper

/**
 * A series recording action failed on some or all channels.
 *
 * @param mErrorType 0 create, 1 other update, 2 cancel, 3 primary device error
 * @param errors the server errors, one per failed channel
 * @param updated true when at least one channel succeeded
 */
class RecordingException(
    @JvmField val mErrorType: Int,
    val errors: List<ErrorWrapper>,
    val updated: Boolean
) : Exception("Series recording failed on ${errors.size} channel(s)") {
    var seriesName: String? = null
    var successfulChannelIds: List<String> = emptyList()
    var failedChannelIds: List<String> = emptyList()
}
