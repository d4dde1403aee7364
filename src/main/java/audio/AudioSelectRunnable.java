package audio;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.player2.PlaybackTimingState;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.LogEvent;
import com.symerex.client.connect.core.media.PlaybackEligibility;
import com.symerex.client.connect.core.media.params.PlaybackConfiguration;
import com.symerex.client.connect.mobile.playback.InlinePlaybackController;
import com.symerex.client.connect.mobile.playback.InlinePlayerController;
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment;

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
            // A details screen opened to play (the playback flow's checks have passed) starts its
            // content in its playback container: the playback fragment gets an inline host that
            // moves its view between that container and a full-screen container over the screen.
            app.details.DetailsActivity activity = (app.details.DetailsActivity) target;
            if (activity.playbackController == null) {
                activity.playbackController = new InlinePlayerController(activity, activity, activity);
            }
            InlinePlayerController controller = activity.playbackController;
            MobilePlaybackFragment fragment = controller.fragment;
            if (fragment == null) {
                fragment = new MobilePlaybackFragment();
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.playback_fragment_container, fragment).commitNow();
                FrameLayout fullScreenContainer = new FrameLayout(activity);
                fullScreenContainer.setVisibility(View.GONE);
                ((ViewGroup) activity.findViewById(android.R.id.content)).addView(fullScreenContainer,
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                InlinePlaybackController host = new InlinePlaybackController(activity, activity.playbackContainer,
                        fullScreenContainer, controller.mainLayout, fragment.requireView());
                host.setFragment(fragment);
                host.setHostScreen(activity);
                fragment.setPlaybackHost(host);
                fragment.setRecordingView(controller.recordingSource);
                controller.fragment = fragment;
                controller.inlineContainer = activity.playbackContainer;
            }
            fragment.startPlayback(PlaybackEligibility.createPlaybackUri(new PlaybackTimingState((ContentData) argument)),
                    new PlaybackConfiguration());
        }
    }
}
