/*
 * Rx success callback for PlaybackLauncher.resolveAndPlay. It receives the resolved ContentData,
 * hides the spinner, creates a PlaybackHelper with a player, and fills a PlaybackTimingState from
 * the request flags and the content state before calling play. The quick-start and normal paths
 * set different subsets of that state.
 */
package app.zaldafen;

import android.util.TimingLogger;

import androidx.media3.exoplayer.b0_2;

import rx.functions.Action1;
import app.mainmenu.ActivityHost;
import app.player2.PlaybackTimingState;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.tv.PlaybackCallbacks;
import com.symerex.client.connect.tv.TvControllerFragment;
import com.symerex.client.connect.tv.playback.PlaybackHelper;

public final class PlaybackStartAction implements Action1 {

    public final PlaybackCallbacks host;
    public final PlaybackRequest request;
    public final ActivityHost hostFragment;

    public PlaybackStartAction(PlaybackCallbacks host, ActivityHost hostFragment, PlaybackRequest request) {
        this.host = host;
        this.request = request;
        this.hostFragment = hostFragment;
    }

    @Override
    public final void call(Object obj) {
        // The emitted item is the resolved content, which can differ from request.content. The log
        // line still prints request.content.
        ContentData data = (ContentData) obj;
        TvControllerFragment controller = (TvControllerFragment) host;
        controller.hideSpinner();
        EventHub.getInstance().debug("d", "Attempting to play " + request.content);

        PlaybackHelper helper = new PlaybackHelper(controller, hostFragment);
        helper.player = new b0_2(hostFragment, 18);
        PlaybackTimingState playbackTimingState = new PlaybackTimingState(data);
        // Quick start always begins at 0 and hides controls. For content airing now with catchup
        // enabled, prepared and seekable are both true.
        if (request.quickStart) {
            playbackTimingState.resumePosition = 0;
            playbackTimingState.prepared = data.isCatchupEnabled() || data.isStartoverEnabled();
            playbackTimingState.seekable = data.isAiringNow();
            playbackTimingState.showControls = false;
            playbackTimingState.visible = true;
        } else {
            // On the normal path, seeking is allowed only for content airing now that is not a
            // recording. The resume position is reset only when restartFromBeginning is set, and
            // otherwise keeps the value the state was constructed with.
            playbackTimingState.muted = request.muted;
            playbackTimingState.seekable = data.isAiringNow() && !data.isRecording();
            playbackTimingState.timingLogger = new TimingLogger("PlaybackStartTime", "Content profiling");
            if (request.restartFromBeginning) {
                playbackTimingState.resumePosition = 0;
            }
        }

        // The released flag is written only when the request asks for it, so otherwise it keeps
        // its constructed value.
        if (request.releaseOnStop) {
            playbackTimingState.released = request.releaseOnStop;
        }

        helper.play(playbackTimingState);
    }
}
