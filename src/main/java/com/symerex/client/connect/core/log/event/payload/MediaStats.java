package com.symerex.client.connect.core.log.event.payload;

import android.annotation.SuppressLint;

import com.google.gson.annotations.SerializedName;
import com.symerex.client.connect.core.log.BaseLogInfo;
import com.symerex.client.rest.data.DefaultConstants;
import com.symerex.client.util.ServerClock;

import java.util.Objects;

import app.playback.tracking.PlaybackStats;

/**
 * Stores media playback statistics for log payloads.
 */

public class MediaStats extends BaseLogInfo {
    // time spent from initial interaction to media playback.
    // unit: seconds
    @SerializedName("media_startup_time")
    public String MediaStartupTimeSeconds;

    // reported value for time user spent in reviewing the media.
    // unit: seconds
    @SerializedName("media_consumption_duration")
    public String MediaConsumedDurationSeconds;

    // name of the EndReason
    @SerializedName("video_end_reason")
    public String VideoEndReason;

    // details for the end reason
    @SerializedName("video_end_reason_details")
    public String VideoEndReasonDetail;


    // epochtime as seconds
    @SerializedName("media_started_timestamp")
    public String MediaStartedTimestamp;

    // epochtime as seconds
    @SerializedName("media_ended_timestamp")
    public String MediaLastTimestamp;

    // time user was trying to watch media
    @SerializedName("program_started_timestamp")
    public String PlayStartedTimestamp;

    // time the media ended
    @SerializedName("program_ended_timestamp")
    public String PlayEndedTimestamp;

    // bit rate reported by the playback stats
    @SerializedName("bit_rate")
    public String BitRate;

    // megabytes received
    @SerializedName("megabytes_received")
    public String MegaBytesReceived;

    // highest variant reported by the playback stats
    @SerializedName("highest_variant")
    public String HighestVariant;

    // start and end position in playback
    @SerializedName("video_start_position")
    public String VideoStartPosition;

    @SerializedName("video_last_position")
    public String VideoLastPosition;

    @SerializedName("fast_forward_count")
    public String FastForwardCount;

    @SerializedName("rewind_count")
    public String RewindCount;

    @SerializedName("pause_count")
    public String PauseCount;

    @SerializedName("playback_session_id")
    public String PlayBackSessionId;

    /**
     * Counters are kept as strings, with "0" marking an unset count.
     */
    private static final String DEFAULT_INT = String.valueOf(0);
    private static final String DEFAULT_PLAYBACK_SESSION_ID =
            String.valueOf(DefaultConstants.DEFAULT_PLAYBACK_SESSION_ID);

    /**
     * MediaStats constructor.
     */
    public MediaStats() {
        // Leaves PlayBackSessionId null until resetPlaybackSessionID or updatePlaybackSessionID
        // runs.
        resetMediaStatsInfo();
    }

    private String getServerTime() {
        // Milliseconds are cut down to whole epoch seconds, e.g. 1700000000999 gives "1700000000".
        return String.valueOf(ServerClock.getInstance().currentTimeMillis() / 1000L);
    }

    /**
     * Clears FFwd, Rewind and Pause counts
     */
    public void clearCounts() {
        FastForwardCount = DEFAULT_INT;
        RewindCount = DEFAULT_INT;
        PauseCount = DEFAULT_INT;
    }

    /**
     * Overriding to object's equals method for media stats objects
     *
     * @param o object being compared
     * @return true if objects are equal
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MediaStats mediaStatsInfo = (MediaStats) o;
        // Compares all seventeen fields including PlayBackSessionId, which hashCode leaves out;
        // equal objects still hash alike.
        return !(!Objects.equals(MediaStartupTimeSeconds, mediaStatsInfo.MediaStartupTimeSeconds)
                || !Objects.equals(MediaConsumedDurationSeconds,
                mediaStatsInfo.MediaConsumedDurationSeconds)
                || !Objects.equals(VideoEndReason, mediaStatsInfo.VideoEndReason)
                || !Objects.equals(VideoEndReasonDetail, mediaStatsInfo.VideoEndReasonDetail)
                || !Objects.equals(MediaStartedTimestamp, mediaStatsInfo.MediaStartedTimestamp)
                || !Objects.equals(MediaLastTimestamp, mediaStatsInfo.MediaLastTimestamp)
                || !Objects.equals(BitRate, mediaStatsInfo.BitRate)
                || !Objects.equals(MegaBytesReceived, mediaStatsInfo.MegaBytesReceived)
                || !Objects.equals(HighestVariant, mediaStatsInfo.HighestVariant)
                || !Objects.equals(VideoStartPosition, mediaStatsInfo.VideoStartPosition)
                || !Objects.equals(VideoLastPosition, mediaStatsInfo.VideoLastPosition)
                || !Objects.equals(FastForwardCount, mediaStatsInfo.FastForwardCount)
                || !Objects.equals(RewindCount, mediaStatsInfo.RewindCount)
                || !Objects.equals(PauseCount, mediaStatsInfo.PauseCount)
                || !Objects.equals(PlayStartedTimestamp, mediaStatsInfo.PlayStartedTimestamp)
                || !Objects.equals(PlayEndedTimestamp, mediaStatsInfo.PlayEndedTimestamp)
                || !Objects.equals(PlayBackSessionId,mediaStatsInfo.PlayBackSessionId));
    }

    /**
     * Gets the hashCode of a MediaStats object
     *
     * @return hashCode of media stats object
     */
    @Override
    public int hashCode() {
        return Objects.hash(MediaStartupTimeSeconds, MediaConsumedDurationSeconds, VideoEndReason,
                VideoEndReasonDetail, MediaStartedTimestamp, MediaLastTimestamp,
                BitRate, MegaBytesReceived, HighestVariant, VideoStartPosition,
                VideoLastPosition, FastForwardCount, RewindCount, PauseCount,
                PlayStartedTimestamp, PlayEndedTimestamp);
    }

    /**
     * Resets information stored in the class
     */
    public void resetMediaStatsInfo() {
        // Does not touch PlayBackSessionId, so the session id outlives a stats reset.
        clearCounts();

        MediaStartupTimeSeconds = "";
        VideoEndReason = "NA";
        VideoEndReasonDetail = "NA";
        MediaStartedTimestamp = "";
        MediaLastTimestamp = "";
        BitRate = "0";
        MegaBytesReceived = "0";
        HighestVariant = "NA";
        VideoStartPosition = "";
        VideoLastPosition = "";
        PlayStartedTimestamp = "";
        PlayEndedTimestamp = "";
        MediaConsumedDurationSeconds = "0";
    }

    /**
     * Reset the playback session ID to the default value
     */
    public void resetPlaybackSessionID() {
        PlayBackSessionId = DEFAULT_PLAYBACK_SESSION_ID;
    }

    /**
     * Updates the endReason in the mediaStats object
     *
     * @param endReason reason object
     */
    public void setEndReason(EndReason endReason) {
        VideoEndReason = endReason.toString();
    }

    /**
     * Formats the mediaConsumptionDuration value
     * @param durationInMilli duration to be formatted
     */
    @SuppressLint("DefaultLocale")
    public void setFormatedMediaConsumedDurationFromMilli(Long durationInMilli) {
        // Integer division drops the remainder, e.g. 5999 ms gives "5". A null argument throws on
        // unboxing.
        MediaConsumedDurationSeconds = String.valueOf(durationInMilli / 1000);
    }

    /**
     * Updates mediaStatsInfo object with a mediaStats object
     *
     * @param mediaStats mediaStats object storing most of our values
     */
    public void update(PlaybackStats mediaStats) {
        // A null stats object leaves every field as it was.
        if (mediaStats == null)
            return;

        MediaStartupTimeSeconds = String.valueOf(mediaStats.startupTimeMs / 1000);
        MediaConsumedDurationSeconds = String.valueOf(mediaStats.consumedDurationMs / 1000);

        BitRate = String.valueOf(mediaStats.bitRate);
        // 1048576 is bytes per megabyte; e.g. 3145728 bytes gives "3".
        MegaBytesReceived = String.valueOf(Math.round(mediaStats.bytesReceived / 1048576));
        HighestVariant = mediaStats.highestVariant;
    }

    /**
     * Increments the count of a given stat
     *
     * @param counterType the type of count this is
     */
    public void updateCount(String counterType) {
        if (counterType.equalsIgnoreCase("forward")) {
            // Throws NumberFormatException if the count holds anything but an integer, and
            // overflows past Integer.MAX_VALUE. Unknown counter types are ignored, and the match
            // ignores case.
            FastForwardCount = DEFAULT_INT.equals(FastForwardCount)
                    ? "1"
                    : String.valueOf(Integer.parseInt(FastForwardCount) + 1);
        } else if (counterType.equalsIgnoreCase("rewind")) {
            RewindCount = DEFAULT_INT.equals(RewindCount)
                    ? "1"
                    : String.valueOf(Integer.parseInt(RewindCount) + 1);
        } else if (counterType.equalsIgnoreCase("pause")) {
            PauseCount = DEFAULT_INT.equals(PauseCount)
                    ? "1"
                    : String.valueOf(Integer.parseInt(PauseCount) + 1);
        }
    }

    /**
     * Updates the mediaLastTimeStamp to the current time
     */
    public void updateMediaLastTimestamp() {
        MediaLastTimestamp = getServerTime();
    }

    /**
     * Updates the mediaStartedTimestamp to the current time
     */
    public void updateMediaStartedTimestamp() {
        MediaStartedTimestamp = getServerTime();
    }

    /**
     * Updates the playEndedTimestamp to the current time
     */
    public void updatePlayEndedTimestamp() {
        PlayEndedTimestamp = getServerTime();
    }

    /**
     * Updates the playStartedTimestamp to the current time
     */
    public void updatePlayStartedTimestamp() {
        PlayStartedTimestamp = getServerTime();
    }

    /**
     * Updates the playbackSessionID to the given value
     * @param playbackSession the playback session value to be assigned
     */
    public void updatePlaybackSessionID(int playbackSession) {
        PlayBackSessionId = Integer.toString(playbackSession);
    }

    /**
     * Updates the endReason and Reason details in the mediaStats object
     *
     * @param endReason       reason object
     * @param endReasonDetail details for the end reason
     */
    public void setEndReason(EndReason endReason, String endReasonDetail) {
        // The detail is stored as given, null included; the one-argument setEndReason keeps the
        // old detail.
        VideoEndReason = endReason.toString();
        VideoEndReasonDetail = endReasonDetail;
    }


    // Enum for end playback reasons
    public enum EndReason {
        END_OF_MEDIA,
        USER,
        ERROR,
        SYSTEM_INTERRUPT,
        PLAYBACK_NOT_ENDED
    }
}
