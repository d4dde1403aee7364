/*
 * Builds the extra fields of a media-error log entry: zone id, whether the channel uses DAI,
 * whether Dolby is enabled for playback, and whether the user chose a Dolby audio track. Gson
 * writes these fields under the snake_case keys in their annotations. Callers create an empty
 * instance and then call update. update reads three sources: the stored audio-track preference,
 * the media params and the playback stats. It skips any source that is null, so the fields it
 * feeds keep their earlier or default values.
 */
package com.symerex.client.connect.core.log.event.payload.error;

import com.google.gson.annotations.SerializedName;
import com.symerex.client.connect.core.log.BaseLogInfo;

import java.util.Objects;

import app.credentials.AnonymousCredentials;

import app.playback.tracking.PlaybackStats;

import media.MediaParams;

import tracks.AudioTrack;

public class MediaErrorInfo extends BaseLogInfo {

    /**
     * Zone id of the current media.
     */
    @SerializedName("zoneid")
    private String ZoneId;

    @SerializedName("is_dai_channel")
    private boolean IsDaiChannel;

    @SerializedName("is_dolby_enabled")
    private boolean IsDolbyEnabled;

    @SerializedName("user_opted_for_dolby")
    private boolean HasUserOptedDolby;

    public MediaErrorInfo() {

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MediaErrorInfo that = (MediaErrorInfo) o;
        // The boolean fields are boxed for Objects.equals. The four fields compared here are the
        // same four hashed below, so equal objects always produce equal hashes.
        return Objects.equals(IsDaiChannel, that.IsDaiChannel) &&
                Objects.equals(HasUserOptedDolby, that.HasUserOptedDolby) &&
                Objects.equals(ZoneId, that.ZoneId) &&
                Objects.equals(IsDolbyEnabled, that.IsDolbyEnabled);
    }

    @Override
    public int hashCode() {
        // Each flag is hashed as itself when true and as an empty string when false. Two instances
        // that differ only in one flag therefore feed different values into the hash.
        return Objects.hash(IsDaiChannel ? IsDaiChannel : "", HasUserOptedDolby ? HasUserOptedDolby : "", ZoneId, IsDolbyEnabled ? IsDolbyEnabled : "");
    }

    public void update(MediaParams mMediaParams, PlaybackStats mMediaInfo){
        // The preference is read on every update. When it is null, HasUserOptedDolby keeps its
        // previous value instead of being reset to false.
        AudioTrack audioTrack = AnonymousCredentials.getAudioTrackPreference();
        if (audioTrack != null) {
            this.HasUserOptedDolby = (audioTrack.getFormat().isDolby());
        }
        if (mMediaParams != null) {
            // Zone id and the DAI flag always come from the same params object, so they stay
            // consistent with each other.
            ZoneId = mMediaParams.getZoneId();
            IsDaiChannel = mMediaParams.isDaiEnabled();
        }
        if (mMediaInfo != null) {
            // Read straight from the stats field. A null stats object leaves the previous Dolby
            // state in place.
            IsDolbyEnabled = mMediaInfo.dolbyEnabled;
        }
    }
}
