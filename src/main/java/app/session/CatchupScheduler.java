/*
 * Detects a program change in a live session and reacts to it, using the state shared in
 * PlaybackCallbacks. It compares the session model's current program with the cached program and
 * notifies the state's listener when they differ. Unless skipCatchup is set, it also schedules a
 * delayed CatchupUpdateAction on the io scheduler for programs with catch-up or start-over
 * enabled, first cancelling any earlier delayed fetch stored on the MediaSession. The
 * updatePending flag is cleared at the end of every call, whatever the outcome.
 */
package app.session;

import android.content.Context;

import app.connect.component.ConnectComponentImpl;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.lifecycle.SessionTask;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.media.data.LiveCatchupDelayRange;
import com.symerex.client.rest.data.ProgramData;
import rx.functions.Action0;
import playback3.PlaybackSessionModel;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import rx.schedulers.Schedulers;

public final class CatchupScheduler implements Action0 {

    public final PlaybackCallbacks state;
    public final boolean skipCatchup;

    public CatchupScheduler(PlaybackCallbacks state, boolean skipCatchup) {
        this.state = state;
        this.skipCatchup = skipCatchup;
    }

    @Override
    public final void call() {
        // get the latest session and program
        final PlaybackCallbacks st = this.state;
        final MediaSession session = st.session;
        boolean updated = false;
        // updated stays false when the MediaSession or its model is missing, so the code further
        // down can dereference session without checking it again.
        if (session != null) {
            PlaybackSessionModel model = session.session;
            if (model != null) {
                ProgramData latestProgram = model.getProgramData();
                ProgramData cachedProgram = st.program;
                // test the new vs old program signature
                if (cachedProgram != null && latestProgram != null) {
                    // Programs are compared by id only, so a different program object with the
                    // same id does not count as an update.
                    updated = !cachedProgram.id.equals(latestProgram.id);
                } else {
                    // With no cached program, any non-null latest program counts as a change. A
                    // cached program with a null latest program does not count, and neither does
                    // null on both sides.
                    updated = latestProgram != null;
                }
            }
        }
        // if changed, notify the listener and schedule a delayed catchup info fetch
        if (updated) {
            MediaSession.MediaSessionListener listener = st.listener;
            if (listener != null) {
                listener.onRetry();
            }
            if (!skipCatchup) {
                ProgramData programData = session.session.getProgramData();
                // The delayed fetch is scheduled only for programs that allow catch-up or
                // start-over; other programs get only the listener notification.
                if (programData != null && (programData.is_catchup_enabled || programData.is_startover_enabled)) {
                    String gid = "s";
                    EventHub.getInstance().debug(gid, "Program updated, schedule catchup update");

                    Context context = st.context;
                    MediaSession.MediaRequest mediaRequest = session.mediaRequest;
                    SessionTask sessionTask = new SessionTask(2);
                    LiveCatchupDelayRange liveCatchupDelayRange = (LiveCatchupDelayRange) ((ConnectComponentImpl) AppManager.appDependencies).getClientConfig().getObjectOfClass(LiveCatchupDelayRange.class, "live_program_catchup_info_update_delay");
                    // Random delay in [start, end) seconds, e.g. range 30–90 gives 30 to 89.
                    // If end is not greater than start, the delay is start.
                    int randomSeconds = liveCatchupDelayRange.getEndSeconds() > liveCatchupDelayRange.getStartSeconds() ? new Random().nextInt((liveCatchupDelayRange.getEndSeconds() - liveCatchupDelayRange.getStartSeconds())) : 0;
                    // For example, a start of 30 and a random value of 12 give a delay of 42
                    // seconds.
                    int delay = liveCatchupDelayRange.getStartSeconds() + randomSeconds;
                    EventHub.getInstance().debug("MediaSession", "Delaying catchup fetching for " + delay + " seconds.");
                    PlaybackSessionModel currentPlaybackSession = session.session;

                    // Cancelling the previous subscription first keeps at most one delayed fetch
                    // pending, so a quick run of program changes ends with a fetch for the latest
                    // program only.
                    rx.Subscription interop = session.interopSubscription;
                    if (interop != null) {
                        interop.unsubscribe();
                        session.interopSubscription = null;
                    }
                    // complete() delayed by that many seconds makes CatchupUpdateAction run once
                    // after the wait, with the session model captured above; the second argument
                    // to subscribe receives any error.
                    session.interopSubscription = rx.Completable.complete()
                            .delay(delay, TimeUnit.SECONDS)
                            .subscribeOn(Schedulers.io())
                            .subscribe(new CatchupUpdateAction(session, currentPlaybackSession, mediaRequest, context, sessionTask), new androidx.media3.exoplayer.StreamErrorLogger(2));
                }
            }
        }

        // reset the pending update flag
        st.updatePending = false;
    }
}
