/*
 * Deferred check-then-refetch step. When called, it asks the owner whether the model and request
 * captured at construction still apply; if they do, it refetches the session, and if not, it only
 * logs a debug line.
 */
package app.session;

import android.content.Context;

import rx.functions.Action0;

import com.symerex.client.connect.core.lifecycle.SessionTask;
import com.symerex.client.connect.core.log.EventHub;

import playback3.PlaybackSessionModel;

public final class CatchupUpdateAction implements Action0 {
    public final MediaSession owner;
    public final PlaybackSessionModel model;
    public final MediaSession.MediaRequest listener;
    public final Context context;
    public final Action0 nextAction;


    public CatchupUpdateAction( MediaSession owner,
                               PlaybackSessionModel model,
                               MediaSession.MediaRequest listener,
                                Context context, SessionTask nextActionTask) {
        this.owner = owner;
        this.model = model;
        this.listener = listener;
        this.context = context;
        this.nextAction = nextActionTask;
    }

  
    @Override
    public final void call() {
        MediaSession localMediaSession = this.owner;
        PlaybackSessionModel playbackSessionModel = this.model;
        MediaSession.MediaRequest mediaRequestListener = this.listener;

        // A stale update is dropped here, and this class then never passes nextAction on to
        // fetchSession.
        if (!localMediaSession.shouldStoreSession(playbackSessionModel, mediaRequestListener)) {
          EventHub.getInstance().debug("MediaSession", "Ignoring catchup update since playback session" +
              "has changed ");
        } 
        else {
          // The stored follow-up action came in as a SessionTask and is handed through to
          // fetchSession together with the true flag.
          this.owner.fetchSession(this.context, this.listener, true, this.nextAction);
        }
    }

}
