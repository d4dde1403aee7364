/*
 * Base class for immutable playback descriptions handed to the player through MediaParams. The
 * constructor copies the builder's shared values and picks the player type from the client
 * config's media-class-to-transport map, so the builder must be fully populated before any item is
 * constructed. Subclasses supply the content-specific getters. The defaults here return empty
 * strings or false, and release and stop do nothing.
 */
package playback;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.media.MediaAlertHelper;
import com.symerex.client.connect.core.media.params.PlaybackConfiguration;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.util.StringUtils;
import com.symerex.client.mediaengine.PlayerType;

import app.connect.component.ConnectComponentImpl;
import app.veltalix.VeltaLix;
import media.MediaParams;

import org.json.JSONObject;

public abstract class PlaybackItem implements MediaParams {
    public final String title;
    public final long duration;
    public final long resumePosition;
    public final String playbackUrl;
    public final String aspectRatio;
    public final PlayerType playerType;
    public final VeltaLix source;
    public final PlaybackConfiguration playbackConfiguration;


    public PlaybackItem(final PlaybackBuilder<?> builder) {
        this.title = builder.title;
        this.duration = builder.duration;
        this.resumePosition = builder.resumePosition;
        this.playbackUrl = builder.playbackUrl;
        this.aspectRatio = builder.aspectRatio;

        // The transport for the media class comes from the client config, DASH when unmapped
        JSONObject transportMap = ((ConnectComponentImpl) AppManager.component).getClientConfig().getJsonObject("mediaclass_transport_map");
        String mediaClass = builder.mediaClass;
        String transport;
        if (transportMap.has(mediaClass)) {
            // The configured value is parsed and then resolved before it is compared, so the map
            // entry need not be the transport name itself.
            transport = MediaAlertHelper.resolveTransport(ClientUtils.parseConfigValue(transportMap.optString(mediaClass)));
            EventHub.getInstance().debug("a", "For Media Class {} transport is {}", mediaClass, transport);
        } else {
            EventHub.getInstance().debug("a", "Defaulting to DASH for Media Class {}", mediaClass);
            transport = "DASH";
        }
        PlayerType type;
        // Transport names compare case-insensitively. "hls5" selects HLS_EXO. "DASH" and any
        // unrecognized value both select DASH_EXO, and only the unrecognized case logs a warning.
        if ("HLS5".equalsIgnoreCase(transport)) {
            type = PlayerType.HLS_EXO;
        } else {
            type = PlayerType.DASH_EXO;
            if (!"DASH".equalsIgnoreCase(transport)) {
                EventHub.getInstance()
                        .warn("a", "getPlayerType(), Unrecognized media transport type! Defaulting to DASH_EXO player");
            }
        }
        this.playerType = type;

        this.source = builder.source;
        this.playbackConfiguration = builder.configuration;
    }

    @Override
    public final VeltaLix getSource() {
        return source;
    }

    @Override
    public final String getTitle() {
        return this.title;
    }

    @Override
    public long getDuration() {
        // This method is not final, so RecordingItem can derive duration from its time range
        // instead of using the builder value.
        return this.duration;
    }

    @Override
    public final PlayerType getPlayerType() {
        return playerType;
    }

    @Override
    public final long getResumePosition() {
        return this.resumePosition;
    }

    /**
     * @return the effective URL used to play back the content
     */
    @Override
    public final String getPlaybackUrl() {
        return playbackUrl;
    }

    @Override
    public final void release() {
        // noop
    }

    @Override
    public String getChannelId() {
        return "";
    }

    @Override
    public String getMediaId() {
        return "";
    }

    @Override
    public String getGenre() {
        return "";
    }

    @Override
    public String getAudioLanguage() {
        return "";
    }

    @Override
    public String getAspectRatio() {
        // Subclasses may replace this builder value; VodItem reads it from its VOD data instead.
        return aspectRatio;
    }

    @Override
    public String getChildProtectionRating() {
        return "";
    }

    @Override
    public boolean isDaiEnabled() {
        return false;
    }

    /** MediaPlayerParamsFactory puts the selected SKU id in the builder's title slot. */
    @Override
    public String getSkuId() {
        return title;
    }

    /** The switch group value PlaybackBuilder resolved from the client config (or the DRM session id). */
    @Override
    public String getSwitchGroup() {
        // This is the same string that getPlaybackUrl returns.
        return playbackUrl;
    }

    @Override
    public boolean isDrmProtected() {
        // Here protection depends only on a non-empty DRM session id; LiveItem adds a check of the
        // channel's DRM rights.
        return playbackConfiguration != null && StringUtils.isNotEmpty(playbackConfiguration.drmSessionId);
    }

    /** The factory sets the profile's zone id as the category. */
    @Override
    public String getZoneId() {
        // Delegates to the subclass's getCategory, so each item type controls the zone id through
        // its category.
        return getCategory();
    }

    @Override
    public final void stop() {
        // noop
    }

    @Override
    public final PlaybackConfiguration getPlaybackConfiguration() {
        return this.playbackConfiguration;
    }
}
