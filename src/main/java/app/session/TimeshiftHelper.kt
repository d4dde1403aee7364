package app.session

import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.ServiceAccessor
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.media.MediaAlertHelper
import app.flags.FeatureOverrides

/**
 * Helper class with logic for handling timeshift.
 */
class TimeshiftHelper(
        /** Back reference to the media session. */
        @JvmField val session: MediaSession) {

    /** The channel of the timeshift session. */
    @JvmField
    var program: EpgChannel? = null

    /** Cached start time of the timeshift buffer. */
    @JvmField
    var cachedStartTime = -1L

    /**
     * Compute when the given channel was first playable which determines the timeshift start time.
     *
     * @param program The channel.
     * @return The live start position minus the timeshift buffer length.
     */
    fun getTimeshiftStartTime(program: EpgChannel?): Long {
        // Calculate when the buffer started.
        val liveStart = MediaAlertHelper.getLiveStartPosition(session)
        // Result unused; the buffer length below does not depend on it.
        val recalculateTimeshiftBoundaries = FeatureOverrides.getNumberPref(R.string.pref_config_timeshift_duration)
        val bufferLength =
                if (program != null) {
                    // A channel duration of zero or less falls back to the client-wide config
                    // value, as does a null channel.
                    val duration = program.channelData.timeshift_duration.toLong()
                    if (duration > 0)
                        duration
                    else
                        ServiceAccessor.getClientConfig().getInt("timeshift_buffer_duration_secs").toLong()
                } else {
                    ServiceAccessor.getClientConfig().getInt(
                            "timeshift_buffer_duration_secs").toLong()
                }
        // Example: live start 10000s with a 3600s buffer gives 6400s; no clamp, so the result can
        // fall below zero.
        return liveStart - bufferLength
    }

    /** The live point of the session's channel, in the player's media time; the channel itself plays live. */
    fun liveTime(channel: EpgChannel?): Long = MediaAlertHelper.getLiveStartPosition(session)
}
