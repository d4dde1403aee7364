// Stand-in for androidx.media3 (not served): a source of media for the player, and its Factory. The player prepares and
// releases it; the stand-in sources load nothing.
package androidx.media3.exoplayer.source;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Timeline;

public interface MediaSource {
    interface Factory {
        MediaSource createMediaSource(MediaItem mediaItem);
    }

    interface MediaSourceCaller {
        void onSourceInfoRefreshed(MediaSource source, Timeline timeline);
    }

    MediaItem getMediaItem();

    void prepareSource(MediaSourceCaller caller);

    void releaseSource(MediaSourceCaller caller);
}
