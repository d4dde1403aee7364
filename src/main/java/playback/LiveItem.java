/*
 * Describes a live channel for the player. A LiveBuilder gathers the channel, an optional program,
 * a content id and display settings, while the shared PlaybackBuilder fields resolve the switch
 * group. LiveItem copies all of these into immutable fields. Its getters derive playback facts
 * from the channel and program, and fall back to empty strings or false when the program, DAI
 * metadata or DRM rights are absent. Title, duration and player type come from PlaybackItem.
 */
package playback;

import android.content.Context;

import com.symerex.client.connect.core.datasources.ContentDataUtils;
import com.symerex.client.connect.core.epg.EpgChannel;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE;
import com.symerex.client.connect.core.media.params.PlaybackConfiguration;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.util.StringUtils;

import app.veltalix.VeltaLix;

public final class LiveItem extends PlaybackItem {
    public final EpgChannel channel;
    public final ProgramData program;
    public final String contentId;
    public final String category;
    public final boolean startOver;
    public final String mediaClass;
    public final String aspectRatioOverride;


    public LiveItem(LiveBuilder builder) {
        super(builder);
        this.channel = builder.channel;
        this.program = builder.program;
        this.contentId = builder.contentId;
        // category is not a LiveBuilder constructor argument. It comes from the inherited mutable
        // builder field, which stays "" unless the caller sets it before constructing the item.
        this.category = builder.category;
        this.startOver = builder.startOver;
        this.mediaClass = builder.mediaClass;
        this.aspectRatioOverride = builder.aspectRatio;
    }

    @Override
    public String getChannelId() {
        return channel.channelId;
    }

    @Override
    public String getContentId() {
        // A null or empty contentId falls back to the channel's media id, so the channel must be
        // non-null here.
        return !(StringUtils.isNotEmpty(contentId)) ? channel.mediaId : contentId;
    }

    @Override
    public boolean isDaiEnabled() {
        if (this.channel != null) {
            // Only an explicit metadata value decides the result. A missing key or a null channel
            // gives false, and parseBoolean treats anything but "true" (in any case) as false.
            String daiEnabledBsi = ContentDataUtils.getMetaDataValue("em_is_dai_enabled_bsi", this.channel.extendedMetadata);
            if (null != daiEnabledBsi) {
                return Boolean.parseBoolean(daiEnabledBsi);
            }
        }
        return false;
    }

    @Override
    public boolean isDrmProtected() {
        // Either DRM rights listed on the channel or a non-empty DRM session id in the playback
        // configuration marks the item as protected.
        return (channel != null && StringUtils.hasItems(channel.drmRights)) || super.isDrmProtected();
    }

    @Override
    public MediaConstants.MEDIA_TYPE getMediaType() {
        return MediaConstants.MEDIA_TYPE.LIVE;
    }

    @Override
    public String getGenre() {
        if (program != null && StringUtils.hasItems(program.genre_list)) {
            return StringUtils.join(program.genre_list);
        }
        return "";
    }

    @Override
    public String getMediaId() {
        // The id comes from the channel's DAI media entry, and a channel without one yields "".
        return null != channel.daiMedia ? channel.daiMedia.media_id : "";
    }

    @Override
    public String getMediaClass() {
        return mediaClass;
    }

    @Override
    public String getAspectRatio() {
        // This is the same value passed to the builder as aspectRatio, so it matches the one used
        // to resolve the switch group.
        return aspectRatioOverride;
    }

    @Override
    public String getAudioLanguage() {
        if (program != null && StringUtils.isNotEmpty(program.audio_lang)) {
            return program.audio_lang;
        }
        return "";
    }

    @Override
    public String getCategory() {
        return category;
    }

    @Override
    public String getChildProtectionRating() {
        return program != null ? program.child_protection_rating : "";
    }


    public static final class LiveBuilder extends PlaybackBuilder<LiveBuilder> {
        public final EpgChannel channel;
        public final ProgramData program;
        public final String contentId;
        public final boolean startOver;
        public final String mediaClass;
        public final String aspectRatio;

        /**
         * isStartOver is stored as startOver. mediaClass and aspectRatio go both to the
         * superclass, where they select the switch group, and to this builder's own fields.
         */
        public LiveBuilder(Context context, EpgChannel channel, ProgramData program, String contentId,
                                      VeltaLix veltaLix, PlaybackConfiguration playbackConfiguration, boolean isStartOver, String mediaClass, String aspectRatio) {
            super(LiveBuilder.class, context, aspectRatio, veltaLix, playbackConfiguration, mediaClass);
            this.channel = channel;
            this.program = program;
            this.contentId = contentId;
            this.startOver = isStartOver;
            this.mediaClass = mediaClass;
            this.aspectRatio = aspectRatio;
        }
    }
}
