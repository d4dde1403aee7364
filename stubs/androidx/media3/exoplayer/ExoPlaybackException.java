// Stand-in for androidx.media3 (not served): the PlaybackException of ExoPlayer, with the kind of failure (source, renderer, unexpected, remote).
package androidx.media3.exoplayer;

import androidx.annotation.Nullable;
import androidx.media3.common.PlaybackException;

import java.io.IOException;

public final class ExoPlaybackException extends PlaybackException {
    public static final int TYPE_SOURCE = 0;
    public static final int TYPE_RENDERER = 1;
    public static final int TYPE_UNEXPECTED = 2;
    public static final int TYPE_REMOTE = 3;

    /**
     * Only the type is kept here, unlike media3, which also keeps the renderer name, index, format
     * and format support, the media period id and isRecoverable.
     */
    public final int type;

    private ExoPlaybackException(int type, @Nullable String message, @Nullable Throwable cause, int errorCode) {
        super(message, cause, errorCode);
        this.type = type;
    }

    public static ExoPlaybackException createForSource(IOException cause, int errorCode) {
        return new ExoPlaybackException(TYPE_SOURCE, "Source error", cause, errorCode);
    }

    public static ExoPlaybackException createForUnexpected(RuntimeException cause, int errorCode) {
        return new ExoPlaybackException(TYPE_UNEXPECTED, "Unexpected runtime error", cause, errorCode);
    }

    public IOException getSourceException() {
        if (type != TYPE_SOURCE) {
            throw new IllegalStateException();
        }
        return (IOException) getCause();
    }
}
