/*
 * Builds seek-preview thumbnail URLs by filling placeholders such as {MID} and {QUALITY} in
 * templates from app preferences, using per-type quality from the client config. getUrls chooses
 * the placeholders by media type. It returns the thumbnail-list URL first and, for recordings
 * only, a live-channel thumbnail URL second. Along the way it leaves the single-thumbnail URL and
 * the media type in the two static fields, which each call overwrites.
 */
package playback3;

import app.captions.MediaUrlBuilder;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.ServiceAccessor;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE;
import com.symerex.client.connect.core.media.constants.SupportedMediaType;
import com.symerex.client.connect.core.media.data.SeekThumbnailQualityConfiguration;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.util.AppPreferences;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.Recording;
import com.symerex.client.util.StringUtils;
import com.symerex.talsara.MobiTalsaRaProvider;

import app.connect.component.ConnectComponentImpl;

import kotlin.Pair;

/**
 * Class to help generate visual seek bar content URL according to content media type.
 */
public final class TalsaRaUrls {

    /**
     * Media type for current seek bar content.
     */
    public static MobiTalsaRaProvider.VS_MEDIA_TYPE currentMediaType;

    /**
     * Thumbnail URL of the current content, filled in while the URLs are built.
     */
    public static String currentUrl;

    /**
     * Quality strings come from the client config object stored under "seek_thumbnail_quality";
     * the component must be a ConnectComponentImpl or the cast fails.
     */
    public static SeekThumbnailQualityConfiguration getQualityConfiguration() {
        return (SeekThumbnailQualityConfiguration) ((ConnectComponentImpl) AppManager.component).getClientConfig()
                .getObjectOfClass(SeekThumbnailQualityConfiguration.class, "seek_thumbnail_quality");
    }

    public static String getThumbnailListUrl(SupportedMediaType mediaType) {
        // The "use_thumbnail_list" config flag picks which template is returned. getThumbnailUrl
        // always passes false, so when the flag is off both helpers yield the same template.
        return MediaUrlBuilder.replaceHostPlaceholders(AppPreferences.getInstance().getThumbnailTemplate(ServiceAccessor.getClientConfig().getBoolean("use_thumbnail_list"), mediaType));
    }

    public static String getThumbnailUrl(SupportedMediaType mediaType) {
        return MediaUrlBuilder.replaceHostPlaceholders(AppPreferences.getInstance().getThumbnailTemplate(false, mediaType));
    }

    /**
     * currentUrl must already hold an unfilled thumbnail template, as getUrls arranges; a null
     * currentUrl throws NullPointerException. The stored URL and the returned list URL receive the
     * same id and live quality.
     */
    public static String getLiveUrl(String mid) {
        String quality = getQualityConfiguration().getLive();
        currentUrl = currentUrl.replace("{MID}", mid).replace("{QUALITY}", quality);
        return getThumbnailListUrl(SupportedMediaType.LIVE).replace("{MID}", mid).replace("{QUALITY}", quality);
    }

    public static Pair<String, String> getUrls(MediaConstants.MEDIA_TYPE mediaType, ContentData primaryContent, ContentData liveContent) {
        String vsTitleTemplate = null;
        String thumbnailListTemplate = null;
        String quality;
        switch(mediaType) {
            case VOD:
                currentMediaType = MobiTalsaRaProvider.VS_MEDIA_TYPE.VOD;
                SupportedMediaType supportedMediaType = SupportedMediaType.VOD;
                currentUrl = getThumbnailUrl(supportedMediaType);
                quality = getQualityConfiguration().getVod();
                // Example: with media_id m1 and VOD quality q, {MID} and {QUALITY} are replaced by
                // m1 and q. vsTitleTemplate stays null for VOD and LIVE.
                currentUrl = currentUrl.replace("{MID}", primaryContent.vodData.media_id).replace("{QUALITY}", quality);
                thumbnailListTemplate = getThumbnailListUrl(supportedMediaType).replace("{MID}", primaryContent.vodData.media_id).replace("{QUALITY}", quality);
                break;
            case LIVE:
                currentMediaType = MobiTalsaRaProvider.VS_MEDIA_TYPE.LIVE;
                // Set before getLiveUrl, which fills currentUrl in place.
                currentUrl = getThumbnailUrl(SupportedMediaType.LIVE);
                thumbnailListTemplate = getLiveUrl(primaryContent.channelData.mediaId);
                break;
            case RECORDING:
                currentMediaType = MobiTalsaRaProvider.VS_MEDIA_TYPE.RECORDING;
                String id;
                // The channel id comes from the primary content's channel when present; otherwise
                // it comes from the live content's recording, which must then be non-null.
                if (primaryContent != null && primaryContent.channelData != null) {
                    id = primaryContent.channelData.mediaId;
                } else {
                    id = liveContent.recording.backend_channel_id;
                }

                currentUrl = getThumbnailUrl(SupportedMediaType.LIVE);
                // Only the side effect is used. The filled live thumbnail URL becomes the second
                // pair element before currentUrl is reset to the recording template.
                getLiveUrl(id);
                vsTitleTemplate = currentUrl;
                supportedMediaType = SupportedMediaType.RECORDING;
                currentUrl = getThumbnailUrl(supportedMediaType);
                Recording recording = liveContent.recording;
                ProgramData programData = liveContent.programData;
                String skuId;
                // The first listed SKU wins; if none is listed, a catch-up SKU is resolved from
                // the program data.
                if (StringUtils.hasItems(recording.sku_id)) {
                    skuId = recording.sku_id.get(0);
                } else {
                    skuId = RecordingUtils.resolveCatchupSku(programData);
                }

                String vodUrl;
                // With no SKU, the list URL is empty and currentUrl keeps the recording template
                // with its placeholders unfilled.
                if (skuId == null) {
                    vodUrl = "";
                    thumbnailListTemplate = vodUrl;
                } else {
                    vodUrl = getQualityConfiguration().getRecording();
                    // {MID} uses backend_channel_id, falling back to channel_id when that is
                    // empty. Start and end times are written as decimal strings, and the recording
                    // quality fills {QUALITY}.
                    currentUrl = currentUrl.replace("{MID}", StringUtils.isNotEmpty(recording.backend_channel_id) ? recording.backend_channel_id : recording.channel_id).replace("{SKUID}", skuId).replace("{STARTTIME}", String.valueOf(recording.recording_start_time)).replace("{ENDTIME}", String.valueOf(recording.recording_end_time)).replace("{RECID}", recording.media_id).replace("{UID}", recording.rec_uid).replace("{QUALITY}", vodUrl).replace("{SHARDID}", recording.netpvr_shard_id);
                    thumbnailListTemplate = getThumbnailListUrl(supportedMediaType).replace("{MID}", StringUtils.isNotEmpty(recording.backend_channel_id) ? recording.backend_channel_id : recording.channel_id).replace("{SKUID}", skuId).replace("{STARTTIME}", String.valueOf(recording.recording_start_time)).replace("{ENDTIME}", String.valueOf(recording.recording_end_time)).replace("{RECID}", recording.media_id).replace("{UID}", recording.rec_uid).replace("{QUALITY}", vodUrl).replace("{SHARDID}", recording.netpvr_shard_id);
                }
                break;
        }

        // Media types without a case return both elements null and leave the static fields
        // unchanged.
        return new Pair(thumbnailListTemplate, vsTitleTemplate);
    }
}
