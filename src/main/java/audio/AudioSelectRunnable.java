package audio;

import com.symerex.client.connect.core.log.LogEvent;

import logging.LogSink;

/**
 * Runs one small task, selected by kind, on target with argument. Kind 6 hands a queued event to
 * its log sink on the sink's worker thread.
 */
public final class AudioSelectRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public AudioSelectRunnable(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        if (kind == 6) {
            ((LogSink) target).processEvent((LogEvent) argument);
        } else if (kind == 8) {
            // A details screen opened to play starts its content, closing after playback when the
            // intent asked for it.
            app.details.DetailsActivity activity = (app.details.DetailsActivity) target;
            com.symerex.client.connect.mobile.playback.MobileZaldaFen.resolvePlayback(activity,
                    (com.symerex.client.connect.core.datasources.ContentData) argument, null, activity.configState.closeOnPlaybackEnded);
        }
    }
}
