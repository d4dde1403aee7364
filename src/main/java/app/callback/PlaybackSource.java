package app.callback;

import com.symerex.client.connect.core.datasources.ContentData;

/**
 * A details model that can be played from its row: the content to play now, the one after it,
 * and whether it is live or already playing.
 */
public interface PlaybackSource {
    ContentData getCurrent();

    ContentData getNext();

    boolean isLive();

    boolean isPlaying();
}
