/*
 * Describes a recorded program, or a start-over of a live channel, for the player.
 * RecordingBuilder picks the aspect ratio, validates the recording and chooses the channel id.
 * RecordingItem then fixes the start and end times from the recording's effective time range and
 * derives duration from them rather than from the builder. The RecordingMedia getters expose the
 * recording's ids, shard and start-over flag.
 */
package playback;

import android.content.Context;

import com.symerex.client.connect.core.epg.EpgChannel;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE;
import com.symerex.client.connect.core.media.params.PlaybackConfiguration;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.rest.data.Recording;
import com.symerex.client.util.StringUtils;

import app.veltalix.VeltaLix;
import media.RecordingMedia;

public final class RecordingItem extends PlaybackItem implements RecordingMedia {
    public final String channelId;
    public final String recordingUid;
    public final String category;
    public final boolean startOver;
    public final Recording recording;
    public final long endTime;
    public final long startTime;


    public RecordingItem(RecordingBuilder builder) {
        super(builder);
        this.recording = builder.recording;
        // The builder has already read and validated this recording, so it is non-null here.
        this.recordingUid = recording.rec_uid;
        this.startOver = builder.startOver;
        this.channelId = builder.channelId;
        this.category = builder.category;
        // Start and end come from the effective range computed by RecordingUtils, not directly
        // from the recording's own fields.
        final RecordingUtils.TimeRange timeRange = RecordingUtils.INSTANCE.getEffectiveTimeRange(recording);
        this.startTime = timeRange.start;
        this.endTime = timeRange.end;
    }

    @Override
    public String getShardId() {
        return recording.netpvr_shard_id;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public long getDuration() {
        // Duration is the span of the effective range, and the builder's duration is ignored. For
        // example, a start of 1000 and an end of 4600 give 3600, in the range's units.
        return endTime - startTime;
    }

    @Override
    public String getContentId() {
        return recording.media_id;
    }

    @Override
    public MediaConstants.MEDIA_TYPE getMediaType() {
        return MediaConstants.MEDIA_TYPE.RECORDING;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    @Override
    public String getMediaClass() {
        return null != recording ? recording.media_class : "";
    }


    @Override
    public boolean isStartOver() {
        return startOver;
    }

    @Override
    public String getRecordingUid() {
        return recordingUid;
    }

    @Override
    public String getRecordingMid() {
        return recording.media_id;
    }

    /** A start-over of a channel plays as a recording but counts as the channel. */
    @Override
    public boolean isChannel() {
        return startOver;
    }

    @Override
    public String getRecordingChannelId() {
        return channelId;
    }

    @Override
    public String getCategory() {
        return category;
    }

    public static final class RecordingBuilder extends PlaybackBuilder<RecordingBuilder> {
        public final String channelId;
        public final Recording recording;
        /**
         * This field is mutable and defaults to false. Set it before building the item, which
         * copies it.
         */
        public boolean startOver = false;

        public RecordingBuilder(final Context context, final EpgChannel channel, final Recording rec, PlaybackConfiguration config, VeltaLix source) {
            // The aspect ratio prefers the recording's own value, then the channel's, and uses
            // "16x9" when both are empty or the channel is null. rec must be non-null because its
            // fields are read here, before validation.
            super(RecordingBuilder.class, context, StringUtils.isNotEmpty(rec.media_aspect_ratio) ? rec.media_aspect_ratio :
                            null != channel ?
                                    StringUtils.isNotEmpty(channel.mediaAspectRatio) ?
                                            channel.mediaAspectRatio : "16x9" :
                                    "16x9", source, config, rec.media_class);
            this.recording = rec;

            // Validation follows the superclass call, which has already read rec's aspect ratio
            // and media class and resolved the switch group.
            if (!RecordingUtils.INSTANCE.isValidRecording(recording))
                throw new IllegalArgumentException("Recording does not contain necessary data for playback. Are you using recording details DTO?");


            // A non-empty backend channel id takes precedence over the plain channel id.
            channelId = StringUtils.isNotEmpty(rec.backend_channel_id) ? recording.backend_channel_id : recording.channel_id;

        }

    }
}
