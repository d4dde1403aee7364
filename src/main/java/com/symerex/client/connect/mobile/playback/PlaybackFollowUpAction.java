/*
 * One action class with two behaviours, chosen by branch; context, extras and payload are cast
 * differently in each. Branch 0 receives the profile-selection result, clears
 * MobileZaldaFen.subscription and, if a profile was chosen, opens the details deep link with the
 * stored play intent and flags. Any other branch receives the optional next program and recording
 * after a catchup or recording ends. It then either plays that item from where the previous
 * recording left off or reloads the current content.
 */
package com.symerex.client.connect.mobile.playback;

import android.app.Activity;
import android.content.Intent;

import com.symerex.client.connect.core.datasources.ContentDataFactory;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.media.MediaAlertHelper;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.util.Optional;
import com.symerex.client.connect.tv.PlaybackCallbacks;
import com.symerex.client.connect.tv.TvControllerFragment;
import com.symerex.client.connect.tv.playback.PlaybackHelper;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.Recording;
import app.mainmenu.ActivityHost;
import app.captions.MediaSessionHolder;
import app.deeplink.DeepLinkUrls;
import app.player2.PlaybackTimingState;
import rx.functions.Action1;

import kotlin.Pair;

public final class PlaybackFollowUpAction implements Action1<Object> {

    /** Tiny discriminator so that a single class can host different lambdas from different contexts. */
    public final int branch;

    /**
     * Branch 0 expects an Activity here; other branches expect PlaybackCallbacks that is also a
     * TvControllerFragment.
     */
    public final Object context;
    public final ContentData contentData;
    /**
     * Branch 0 expects the int[] intent flags; other branches expect an ActivityHost.
     */
    public final Object extras;
    /**
     * Branch 0 expects the play Intent; other branches expect the Recording that was playing.
     */
    public final Object payload;

    public PlaybackFollowUpAction(Object context, ContentData contentData, Object extras, Object payload, int branch) {
        this.branch = branch;
        this.context = context;
        this.contentData = contentData;
        this.extras = extras;
        this.payload = payload;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void call(Object item) {
        // Arguments are cast without checks, so a branch that does not match the constructor
        // arguments throws ClassCastException when call runs.
        switch (branch) {
            case 0:
                Activity activity = (Activity) context;
                int[] flags = (int[]) extras;
                Intent playIntent = (Intent) payload;
                Boolean profileSelected = (Boolean) item;
                // The shared subscription is cleared before acting, so this result is handled once
                // and a later request can register its own wait.
                if (MobileZaldaFen.subscription != null) {
                    MobileZaldaFen.subscription.unsubscribe();
                    MobileZaldaFen.subscription = null;
                }

                // When no profile was selected, nothing is opened and the flow ends here.
                if (profileSelected) {
                    androidx.appcompat.widget.j_2.openDeepLink(activity, DeepLinkUrls.detailsPath(contentData, null, true), flags, 0, playIntent);
                }
                break;
            default:
                PlaybackCallbacks callbacks = (PlaybackCallbacks) context;
                ActivityHost host = (ActivityHost) extras;
                Recording playingNow = (Recording) payload;

                Optional<Pair<ProgramData, Recording>> optional = (Optional<Pair<ProgramData, Recording>>) item;

                // A Some result for content no longer on screen is ignored entirely: nothing is
                // played and nothing is reloaded.
                if (optional instanceof Optional.Some) {
                    Optional.Some<Pair<ProgramData, Recording>> item1 = (Optional.Some<Pair<ProgramData, Recording>>) optional;

                    ProgramData nextProgram = item1.value.getFirst();
                    Recording nextRecording = item1.value.getSecond();

                    // Only continue when the player still shows the content this lookup was started for
                    if (contentData == ((TvControllerFragment) callbacks).userExperienceModel.getContentData()) {
                        // onAir says whether start-over is available for the next program in the
                        // current media session; it only matters when catchup is disabled.
                        boolean onAir = MediaAlertHelper.isStartoverAvailable(nextProgram, MediaSessionHolder.getInstance().getSession());
                        // The next item is played only if a recording exists and either catchup is
                        // enabled, or start-over is enabled and available now; every other case
                        // reloads the current content.
                        if (nextRecording != null && (nextProgram.is_catchup_enabled || (nextProgram.is_startover_enabled && onAir))) {
                            RecordingUtils.TimeRange lastRecordingTime = RecordingUtils.getEffectiveTimeRange(playingNow);
                            RecordingUtils.TimeRange nextRecordingTime = RecordingUtils.getEffectiveTimeRange(nextRecording);
                            // The offset is how far the previous recording's end runs past the
                            // next one's start, floored at zero. For example, a previous end of
                            // 1000 and a next start of 940 give 60, while a next start of 1200
                            // gives 0; units are those of getEffectiveTimeRange.
                            long seekPosition = Math.max(0L, lastRecordingTime.end - nextRecordingTime.start);

                            ContentData nextContentData = ContentDataFactory.fromProgram(nextProgram);
                            PlaybackHelper playbackHelper = new PlaybackHelper(callbacks, host);
                            PlaybackTimingState timingState = new PlaybackTimingState(nextContentData);
                            // The new timing state starts at the computed offset and is flagged
                            // seekable and prepared before play is called.
                            timingState.resumePosition = seekPosition;
                            timingState.seekable = true;
                            timingState.prepared = true;
                            playbackHelper.play(timingState);
                        } else {
                            new PlaybackHelper(callbacks, host).reloadContent(false);
                        }
                    }
                } else {
                    // None means no next program was found: the failure is logged and the current
                    // content is reloaded.
                    EventHub.getInstance().error("b0", "Next catchup/recording program is not available");
                    new PlaybackHelper(callbacks, host).reloadContent(false);
                }
                break;
        }
    }
}
