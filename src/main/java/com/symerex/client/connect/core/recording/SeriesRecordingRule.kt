/*
 * Holds one series' recording settings (channels, re-runs, post-roll and the all-channels flag),
 * merged from server SeriesRecording rows through applyRecording. Equality and hashing use the
 * same five settings fields, so two rules built from the same rows compare equal; they stay
 * reliable as map keys or set members only while left unchanged.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.rest.data.SeriesRecording

class SeriesRecordingRule(seriesId: String, allowReruns: Boolean, postRoll: Int, channelIds: Collection<String?>, acrossAllChannels: Boolean) {
    @JvmField
    var acrossAllChannels: Boolean = acrossAllChannels

    @JvmField
    val seriesId: String = seriesId
    @JvmField
    val channelIds: MutableSet<String?> = HashSet()
    @JvmField
    var allowReruns: Boolean = allowReruns
    @JvmField
    var postRoll: Int = postRoll
    /** Recording policy sent with each channel of the rule; null leaves it to the server. */
    @JvmField
    var recordingPolicy: String? = null

    constructor(seriesId: String) : this(seriesId, false, 0, emptyList())
    constructor() : this("") {
        throw NullPointerException()
    }

    constructor(seriesId: String, allowReruns: Boolean, postRoll: Int, channelIds: Collection<String?>) : this(seriesId, allowReruns, postRoll, channelIds, false)

    /**
     * Runs after the field initializers above, so channelIds is already an empty HashSet when it
     * is filled.
     */
    init {
        this.channelIds.clear()
        this.channelIds.addAll(channelIds)
    }

    /**
     * A null r throws NullPointerException, and a different series_id throws
     * IllegalArgumentException before any field changes; otherwise channels accumulate while the
     * other settings are overwritten by this row.
     */
    fun applyRecording(r: SeriesRecording?) {
        // Reject a mismatched recording
        require(seriesId == r!!.series_id) { "Series Recording does not have matching Series Id!" }

        // Adopt the channel the recording is for
        channelIds.add(r!!.channel_id)

        // Take the latest re-run preference
        allowReruns = r!!.allow_repeat_recording

        // Parse the post roll, defaulting to 0
        var pr: Int
        try {
            // A NumberFormatException from the conversion sets postRoll to 0 instead of failing.
            pr = r!!.post_roll_duration.toInt()
        } catch (nfe: NumberFormatException) {
            pr = 0
        }
        postRoll = pr

        // Take the latest across-all-channels setting
        acrossAllChannels = r!!.is_series_across_all_channels
    }

    /**
     * recordingPolicy is not compared, so rules that differ only in policy are equal.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false
        val that = o as SeriesRecordingRule?
        if (seriesId != that!!.seriesId) return false
        if (allowReruns != that.allowReruns) return false
        if (channelIds != that.channelIds) return false
        return if (postRoll != that.postRoll) false else acrossAllChannels == that.acrossAllChannels
    }

    override fun hashCode(): Int {
        var result = seriesId.hashCode()
        // 1231 and 1237 are the values Java's Boolean.hashCode uses for true and false.
        result = 31 * result + if (allowReruns) 1231 else 1237
        result = 31 * result + channelIds.hashCode()
        result = 31 * result + postRoll
        result = 31 * result + if (acrossAllChannels) 1231 else 1237
        return result
    }

    override fun toString(): String {
        return ("Recording Rule [ seriesId=" + seriesId + " allowReruns=" + allowReruns + " postRoll=" + postRoll + " channelIds=" + channelIds.toString() + "] isAcrossAllChannels="
                + acrossAllChannels)
    }
}
