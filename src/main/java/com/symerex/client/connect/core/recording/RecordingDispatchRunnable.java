package com.symerex.client.connect.core.recording;

import android.net.Uri;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.media.params.PlaybackConfiguration;
import com.symerex.client.connect.tv.PlaybackCallbacks;
import com.symerex.client.connect.tv.playback.InlinePlayerController;

import functions.AdTask;
import app.mainmenu.ActivityHost;
import app.zaldafen.PlaybackRequest;
import app.zaldafen.PlaybackLauncher;
import app.session.MediaSession;

/**
 * Runs one of three unrelated tasks, chosen by variant, on untyped fields. Each branch casts
 * target and the two arguments to the types it needs, so a mismatched construction fails with
 * ClassCastException only when run() executes.
 */
public final class RecordingDispatchRunnable implements AdTask {
    public final int variant;
    public final Object target;
    public final Object firstArgument;
    public final Object secondArgument;

    public RecordingDispatchRunnable(int variant, Object target, Object firstArgument, Object secondArgument) {
        this.variant = variant;
        this.target = target;
        this.firstArgument = firstArgument;
        this.secondArgument = secondArgument;
    }

    @Override
    public final void run() {
        int variant = this.variant;
        Object secondArgument = this.secondArgument;
        Object firstArgument = this.firstArgument;
        Object target = this.target;
        switch (variant) {
            // Variant 0 expects target to be a RecordingActionManager, the first argument
            // ContentData and the second a RecordingListener.
            case 0:
                ((RecordingActionManager) target).recordWithConfirmation((ContentData) firstArgument, (RecordingListener) secondArgument);
                return;
            // Variant 1 expects a MediaSession, a Uri and a PlaybackConfiguration, and starts
            // authorized playback of that URI.
            case 1: {
                MediaSession mediaSession = (MediaSession) target;
                Uri uri = (Uri) firstArgument;
                PlaybackConfiguration configuration = (PlaybackConfiguration) secondArgument;
                boolean active = InlinePlayerController.useHardwareDecoder;
                mediaSession.authorizeAndStartPlaybackForUri(uri, configuration);
                return;
            }
            default:
                // In the default case target is the PlaybackRequest, and the two arguments are
                // passed in reverse order.
                PlaybackLauncher.resolveAndPlay((PlaybackCallbacks) secondArgument, (ActivityHost) firstArgument, (PlaybackRequest) target);
                return;
        }
    }
}
