/*
 * Builds pause and seek events from stored positions and times and adds them to the shared
 * TrickPlayInfo from EventHub. Each setter keeps the first positive value it receives until 0 is
 * passed, which reset does for every field. Positions are divided by 1000, while times are stored
 * as given. Reported positions include positionOffset.
 */
package app.playback.tracking

import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.payload.TrickPlayData
import com.symerex.client.connect.core.log.event.payload.TrickPlayInfo
import com.symerex.client.util.TimeUtils

class TrickPlayTracker {
    private var startPos = 0L
    private var eventTime = 0L
    var positionOffset = 0L

    private var seekFromPos = 0L
    private var seekToPos = 0L
    private var seekEventTime = 0L

    fun recordPause(hasUnpaused: Boolean) {
        val trickPlayInfo: TrickPlayInfo = EventHub.getInstance().trickPlayInfo
        val data = TrickPlayData()
        data.setTrickPlayAction("P")
        data.setTimeOfEvent(eventTime.toString())
        data.setActionStartPlaybackPos((startPos + positionOffset).toString())
        // A pause does not move playback, so the end position equals the start.
        data.setActionEndPlaybackPos(data.getActionStartPlaybackPos())
        var pauseDuration =
            if (hasUnpaused) TimeUtils.getCurrentTime() - eventTime else 0L
        // The duration stays 0 unless playback resumed and the difference is positive. For
        // example, eventTime 1000 and current time 4000 give 3000.
        if (!hasUnpaused || pauseDuration <= 0L) {
            pauseDuration = 0L
        }
        data.setPauseDuration(pauseDuration.toString())
        trickPlayInfo.addTrickPlayInfo(data)
    }

    // if seeking happened, this method will create and add a seek event to TrickPlayInfo
    fun recordSeek() {
        val trickPlayInfo: TrickPlayInfo = EventHub.getInstance().trickPlayInfo
        val data = TrickPlayData()
        // Moving from a higher to a lower position is rewind. Equal positions, including both
        // still 0, record nothing.
        if (seekFromPos > seekToPos) {
            data.setTrickPlayAction("RW")
        } else if (seekFromPos < seekToPos) {
            data.setTrickPlayAction("FF")
        } else {
            return
        }
        data.setTimeOfEvent(seekEventTime.toString())
        // Both ends get the same offset, so the seek distance is unchanged.
        data.setActionStartPlaybackPos((seekFromPos + positionOffset).toString())
        data.setActionEndPlaybackPos((seekToPos + positionOffset).toString())
        data.setPauseDuration("0")
        trickPlayInfo.addTrickPlayInfo(data)
    }

    fun reset() {
        // Passing 0 bypasses each setter's keep-first guard and clears the field.
        setPosOffset(0L)
        setEventTime(0L)
        setStartPos(0L)
        setSeekEventTime(0L)
        setSeekFromPos(0L)
        setSeekToPos(0L)
    }

    fun setPosOffset(offset: Long) {
        positionOffset = offset
    }

    fun getStartPos(): Long {
        return this.startPos
    }

    fun setStartPos(startPos: Long) {
        // Writes only when nothing positive is stored or when clearing with 0. For example, 5000
        // then 9000 leaves 5.
        if (this.startPos <= 0L || startPos == 0L) {
            // Positive input is divided by 1000, so 5000 becomes 5. Zero and negative values are
            // stored unchanged.
            this.startPos = if (startPos > 0L) startPos / 1000L else startPos
        }
    }

    fun getEventTime(): Long {
        return this.eventTime
    }

    fun setEventTime(eventTime: Long) {
        // Same keep-first rule as the positions, but the time is stored without scaling.
        if (this.eventTime <= 0L || eventTime == 0L) {
            this.eventTime = eventTime
        }
    }

    fun getSeekToPos(): Long {
        return this.seekToPos
    }

    /**
     * Same keep-first rule and divide-by-1000 as setStartPos, so the seek target stays fixed after
     * the first positive value.
     */
    fun setSeekToPos(seekToPos: Long) {
        if (this.seekToPos <= 0L || seekToPos == 0L) {
            this.seekToPos = if (seekToPos > 0L) seekToPos / 1000L else seekToPos
        }
    }

    fun setSeekFromPos(seekFromPos: Long) {
        if (this.seekFromPos <= 0L || seekFromPos == 0L) {
            this.seekFromPos = if (seekFromPos > 0L) seekFromPos / 1000L else seekFromPos
        }
    }

    fun setSeekEventTime(seekEventTime: Long) {
        if (this.seekEventTime <= 0L || seekEventTime == 0L) {
            this.seekEventTime = seekEventTime
        }
    }
}
