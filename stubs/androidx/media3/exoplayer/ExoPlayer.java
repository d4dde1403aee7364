// Stand-in for androidx.media3 (not served): the ExoPlayer interface and its Builder; build() gives an ExoPlayerImpl, a player that keeps state and renders nothing.
package androidx.media3.exoplayer;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;

import java.util.List;

public interface ExoPlayer extends Player {
    void setMediaSource(MediaSource mediaSource);

    void setMediaSource(MediaSource mediaSource, boolean resetPosition);

    void setMediaSources(List<MediaSource> mediaSources);

    @Nullable
    @Override
    ExoPlaybackException getPlayerError();

    final class Builder {
        final Context context;
        MediaSource.Factory mediaSourceFactory;
        private boolean buildCalled;

        public Builder(Context context) {
            this(context, new DefaultMediaSourceFactory(context));
        }

        public Builder(Context context, MediaSource.Factory mediaSourceFactory) {
            this.context = context;
            this.mediaSourceFactory = mediaSourceFactory;
        }

        public Builder setMediaSourceFactory(MediaSource.Factory mediaSourceFactory) {
            if (buildCalled) {
                throw new IllegalStateException();
            }
            this.mediaSourceFactory = mediaSourceFactory;
            return this;
        }

        public ExoPlayer build() {
            if (buildCalled) {
                throw new IllegalStateException();
            }
            buildCalled = true;
            return new ExoPlayerImpl(this);
        }
    }
}
