package playback3;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE;
import com.symerex.client.connect.core.models.StartOverPlaybackOptionModel;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.Recording;

/**
 * Model holding the ContentData instances and options used for one playback session.
 * For fetching the data required to build instances of this class, see {@link PlaybackSessionModelFetcher}
 */
public final class PlaybackSessionModel {
    public static final int DEFAULT_FLAG = 0;

    public StartOverPlaybackOptionModel startOverOption = null;

    public ContentData fallbackContent = null;

    public boolean startOver;

    public String sessionId;

    /** Id of the channel this item is known to play; empty when none is, so the next load checks it. */
    public String channelId = "";

    public MediaConstants.MEDIA_TYPE mediaType;

    public ContentData primaryContent;

    public ContentData liveContent;

    public ContentData recordingContent;

    public ContentData secondaryContent;

    /** Picks the alternate recording stream (and its player); the tree has no place that sets it. */
    public boolean alternateStream;

    public PlaybackSessionModel() {
        this.sessionId = "";
    }

    /**
     * Returns null when there is no live content or it has no program.
     */
    public final ProgramData getProgramData() {
        if (liveContent != null && liveContent.programData != null) {
            return liveContent.programData;
        }
        return null;
    }

    public final Recording getRecording() {
        if (recordingContent != null) {
            return recordingContent.recording;
        }
        return null;
    }

    /**
     * Checks if a model is capable of being seeked during playback
     *
     */
    public final boolean isSeekable() {
        // Throws NullPointerException when mediaType is null.
        switch (mediaType) {
            case LIVE:
                // LIVE is seekable only when the channel data is present and either timeshift,
                // catchup or start-over is enabled.
                if (primaryContent != null && primaryContent.channelData != null
                        && primaryContent.channelData.channelData != null) {
                    return primaryContent.channelData.timeshiftEnabled || isCatchupOrStartOver();
                }
                break;
            default:
                // Every media type other than LIVE is seekable.
                return true;
        }
        return false;
    }

    /**
     * Only a LIVE model with program data can report catchup or start-over.
     */
    public final boolean isCatchupOrStartOver() {
        if (mediaType == MediaConstants.MEDIA_TYPE.LIVE && liveContent != null
                && liveContent.programData != null) {
            ProgramData program = liveContent.programData;
            return program.is_catchup_enabled || program.is_startover_enabled;
        }
        return false;
    }
}
