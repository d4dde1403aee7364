/*
 * Stops the owner's session inside a Completable. An already stopped session completes at once;
 * otherwise a core PlaybackStateListener holding the emitter is registered before the stop command
 * is sent.
 */
package app.session;

import rx.functions.Action1;

import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.media.session.State;

import rx.CompletableEmitter;

public final class SessionStartAction implements Action1<CompletableEmitter> {
    public final MediaSession owner;

    public SessionStartAction( MediaSession owner) {
        this.owner = owner;
    }

    @Override
    public final void call(CompletableEmitter object) {
        CompletableEmitter subscriber = (CompletableEmitter)object;
        if (this.owner.stateMachine.state == State.STOPPED) {
          EventHub.getInstance().debug("MediaSessionFactory", "session already stopped, call onCompleted");
          subscriber.onCompleted();
        }
        else {
          // The fully qualified name picks the core PlaybackStateListener that takes the session
          // and emitter, not the app.session class of the same name.
          com.symerex.client.connect.core.media.session.PlaybackStateListener playbackStateListener = new com.symerex.client.connect.core.media.session.PlaybackStateListener(this.owner, subscriber);
          // Registered before stop, so the callback is in place before the stop can report a state
          // change.
          this.owner.mediaController.registerCallback(playbackStateListener,null);
          this.owner.mediaController.getTransportControls().stop();
        }
    }



}
