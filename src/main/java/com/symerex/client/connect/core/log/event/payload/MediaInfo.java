package com.symerex.client.connect.core.log.event.payload;

import com.google.gson.annotations.SerializedName;
import com.symerex.client.connect.core.lifecycle.SessionManager;
import com.symerex.client.connect.core.log.BaseLogInfo;
import com.symerex.client.connect.core.media.MediaAlertHelper;
import com.symerex.client.connect.core.media.config.MediaQualityLabelConfig;

import java.util.Objects;

import tracks.AudioTrack;
import app.credentials.AnonymousCredentials;
import app.captions.CaptionState;
import media.MediaParams;
import app.playback.tracking.PlaybackStats;

/**
 * Media fields for log payloads; unset string fields report "NA" and CCEnabled starts empty.
 */
public class MediaInfo extends BaseLogInfo {
    // closed caption value
    @SerializedName("cc_enabled")
    public String CCEnabled = "";

    // closed caption language
    @SerializedName("cc_language")
    public String CCLanguage = "NA";

    // SKU id of the media
    @SerializedName("sku_id")
    public String SKUID = "NA";

    // media quality label
    @SerializedName("media_quality")
    public String MediaQuality = "NA";

    // aspect ratio of the media
    @SerializedName("aspect_ratio")
    public String MediaAspectRatio = "NA";

    // media URL from the playback stats
    @SerializedName("media_quality_url")
    public String MediaQualityURL = "NA";

    // session id
    @SerializedName("sid")
    public String SessionId = "NA";

    @SerializedName("is_dai_channel")
    private boolean IsDaiChannel;

    @SerializedName("is_dolby_enabled")
    private boolean IsDolbyEnabled;

    @SerializedName("user_opted_for_dolby")
    private boolean HasUserOptedDolby;

    @SerializedName("zoneid")
    private String ZoneId;

    /**
     * Compares a MediaInfo objects to another for equality
     *
     * @param o the object we want to compare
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

        MediaInfo mediaInfo = (MediaInfo) o;
        // Only the six caption, SKU, quality, aspect ratio and URL fields are compared, the
        // same fields that hashCode covers.
        return !(!Objects.equals(CCEnabled, mediaInfo.CCEnabled)
                || !Objects.equals(CCLanguage, mediaInfo.CCLanguage)
                || !Objects.equals(SKUID, mediaInfo.SKUID)
                || !Objects.equals(MediaQuality, mediaInfo.MediaQuality)
                || !Objects.equals(MediaAspectRatio, mediaInfo.MediaAspectRatio)
                || !Objects.equals(MediaQualityURL, mediaInfo.MediaQualityURL));
    }

    /**
     * Gets the hashCode of a MediaInfo object
     *
     * @return hashCode of media info object
     */
    @Override
    public int hashCode() {
        return Objects.hash(CCEnabled, CCLanguage, SKUID, MediaQuality, MediaAspectRatio,
                MediaQualityURL);
    }

    /**
     * Updates all values in the object
     *
     * @param mediaParams    params to be used
     * @param mediaStats     media stats
     */
    public void update(MediaParams mediaParams, PlaybackStats mediaStats) {
        // Reads the shared caption state at update time, not per track.
        CCEnabled = CaptionState.INSTANCE.getEnabled() ? "yes" : "no";

        // TODO handle multiple focused closed captions
        CCLanguage = "English";
        SKUID = mediaParams.getSkuId();

        MediaQualityLabelConfig labelConfig =
                MediaAlertHelper.getMediaQualityLabel(mediaParams.getAspectRatio());
        // When no label config matches the aspect ratio, the quality falls back to "HD".
        if (labelConfig != null) {
            MediaQuality = labelConfig.getBiLabel();
        } else {
            MediaQuality = "HD"; // TODO verify this default
        }

        MediaAspectRatio = mediaParams.getAspectRatio();
        MediaQualityURL = mediaStats.url;
        SessionId = SessionManager.getInstance().getSessionId();

        IsDaiChannel = mediaParams.isDaiEnabled();

        AudioTrack audioTrack = AnonymousCredentials.getAudioTrackPreference();
        // With no audio track selected, HasUserOptedDolby keeps its earlier value and is not
        // reset.
        if (audioTrack != null) {
            HasUserOptedDolby = audioTrack.getFormat().isDolby();
        }

        ZoneId = mediaParams.getZoneId();
    }

    /**
     * Update Is Dolby Enabled value
     * @param isDolbyEnabled current state of dolby at start of playback
     */
    public void updateIsDolbyEnabled(boolean isDolbyEnabled) {
        // Set apart from update, so update never touches it.
        this.IsDolbyEnabled = isDolbyEnabled;
    }
}
