/*
 * Action0 that moves the owner's state machine to STOPPED. Only if the state was
 * RESTARTING_PLAYBACK just before, it starts playback again with the stored timing logger, flag
 * and follow-up action.
 */
package app.session;

import android.util.TimingLogger;

import rx.functions.Action0;

import com.symerex.client.connect.core.media.session.State;

public final class PlaybackStopAction implements Action0 {
    public final MediaSession owner;
    public final TimingLogger timingLogger;
    public final boolean restartPlayback;
    public final Action0 nextAction;


    public PlaybackStopAction(MediaSession owner, TimingLogger timingLogger,
                              boolean restartPlayback, Action0 nextAction) {
        this.owner = owner;
        this.timingLogger = timingLogger;
        this.restartPlayback = restartPlayback;
        this.nextAction = nextAction;
    }


    @Override
    public void call() {
        SessionStateManager stateManager = this.owner.stateMachine;
        // The old state is read before setState overwrites it; without this, the restart case
        // could not be detected.
        State oldState = stateManager.state;
        stateManager.setState((State.STOPPED));
        if ((oldState == State.RESTARTING_PLAYBACK) ) {
            this.owner.startPlayback(this.timingLogger, this.restartPlayback, this.nextAction);
        }
    }


}
