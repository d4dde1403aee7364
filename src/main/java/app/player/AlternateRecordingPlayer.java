/*
 * A RecordingPlayer subtype with no members of its own: the constructor passes all six arguments
 * unchanged to RecordingPlayer, so every behaviour comes from RecordingPlayer.
 */
package app.player;

import android.app.Activity;
import android.content.Context;

import app.session.MediaSession;
import com.symerex.client.connect.core.media.streammanager.StreamSessionManager;
import media.MediaParams;

/**
 * Recording player used when the session's flag selects the alternate recording stream.
 */
public class AlternateRecordingPlayer extends RecordingPlayer {

    public AlternateRecordingPlayer(MediaSession mediaSession, Context context, Activity activity,
                                    MediaParams mediaParams, StreamSessionManager sessionManager, String title) {
        super(mediaSession, context, activity, mediaParams, sessionManager, title);
    }
}
