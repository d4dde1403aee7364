// Stand-in for androidx.media3 (not served): makes a media source for a media item. The source keeps the item and loads
// nothing (the stand-in player renders nothing), so the data source factory is not kept.
package androidx.media3.exoplayer.source;

import android.content.Context;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DataSource;

public final class DefaultMediaSourceFactory implements MediaSource.Factory {
    public DefaultMediaSourceFactory(Context context) {
    }

    public DefaultMediaSourceFactory(DataSource.Factory dataSourceFactory) {
    }

    @Override
    public MediaSource createMediaSource(MediaItem mediaItem) {
        return new ItemSource(mediaItem);
    }

    private static final class ItemSource implements MediaSource {
        private final MediaItem mediaItem;

        ItemSource(MediaItem mediaItem) {
            this.mediaItem = mediaItem;
        }

        @Override
        public MediaItem getMediaItem() {
            return mediaItem;
        }

        @Override
        public void prepareSource(MediaSourceCaller caller) {
        }

        @Override
        public void releaseSource(MediaSourceCaller caller) {
        }
    }
}
