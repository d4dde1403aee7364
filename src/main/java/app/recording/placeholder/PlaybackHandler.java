/*
 * Defines how playback is started and stopped. play receives the session type, the player type,
 * the media parameters, the unprocessed URL, a Context and the PlaybackParams that carry the
 * player and its source.
 */
package app.recording.placeholder;

import android.content.Context;

import com.symerex.client.connect.core.media.constants.MediaSessionType;
import com.symerex.client.mediaengine.PlayerType;

import app.player2.PlaybackParams;
import media.MediaParams;

public interface PlaybackHandler {
    void play(
            MediaSessionType mediaSessionType,
            PlayerType playerType,
            MediaParams mediaParams,
            String rawUrl,
            Context context,
            PlaybackParams playbackParams);

    void stop();
}
