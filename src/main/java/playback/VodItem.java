/*
 * Describes a video-on-demand title for the player. VodBuilder passes the VOD data's aspect ratio
 * and media class to the shared builder for switch group resolution. VodItem then reads ids,
 * rating, aspect ratio and the DAI flag straight from that same VOD data.
 */
package playback;

import android.content.Context;

import com.symerex.client.connect.core.datasources.ContentDataUtils;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE;
import com.symerex.client.connect.core.media.params.PlaybackConfiguration;
import com.symerex.client.rest.data.VideoOnDemandData;

import app.veltalix.VeltaLix;

public final class VodItem extends PlaybackItem {
    public final VideoOnDemandData vodData;
    public final String category;

    public VodItem(VodBuilder builder) {
        super(builder);
        this.vodData = builder.vodData;
        // category comes from the inherited builder field and is "" unless the caller set it.
        this.category = builder.category;
    }

    /**
     * VOD's have an aspect ratio, so return the value.
     */
    @Override
    public String getAspectRatio() {
        return vodData.media_aspect_ratio;
    }

    /**
     * VOD's have a media class, so return the value.
     */
    @Override
    public String getMediaClass() {
        return vodData != null ? vodData.media_class : "";
    }

    @Override
    public MediaConstants.MEDIA_TYPE getMediaType() {
        return MediaConstants.MEDIA_TYPE.VOD;
    }

    @Override
    public String getCategory() {
        return category;
    }

    @Override
    public String getContentId() {
        // The content id and the media id are the same VOD media id.
        return vodData.media_id;
    }

    /** The media id fills the stream URL template's MID. */
    @Override
    public String getMediaId() {
        return vodData.media_id;
    }

    @Override
    public String getChildProtectionRating() {
        return vodData.child_protection_rating;
    }

    @Override
    public boolean isDaiEnabled() {
        // Reads the DAI flag from the VOD's extended metadata. A missing key gives false, and
        // parseBoolean accepts only "true", in any case.
        String isDaiEnabled = ContentDataUtils.getMetaDataValue("em_is_dai_enabled_bsi", vodData.extended_metadata_attribute);
        if (isDaiEnabled != null) {
            return Boolean.parseBoolean(isDaiEnabled);
        }
        return false;
    }

    public static final class VodBuilder extends PlaybackBuilder<VodBuilder> {

        public final VideoOnDemandData vodData;

        public VodBuilder(final Context context, final VideoOnDemandData vodData, VeltaLix source, PlaybackConfiguration config) {
            // vodData must be non-null, since its aspect ratio and media class are read for the
            // superclass before it is stored.
            super(VodBuilder.class, context, vodData.media_aspect_ratio, source,
                    config, vodData.media_class);
            this.vodData = vodData;
        }
    }

}
