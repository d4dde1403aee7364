/*
 * Runs one of two deferred player actions, chosen by the type code given at construction. Type 0
 * removes the blackout overlay from the video container when both exist and clears the player's
 * reference to it; otherwise it paints the video surface directly. Every other type tells each
 * registered listener that playback has stopped.
 */
package app.player2;

import android.graphics.Canvas;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.symerex.client.connect.core.log.EventHub;

import app.captions.PlaybackListener;
import app.binders.RecordOptionsBinder;

public final class BlackoutCleanupTask implements Runnable {
    public final int type;
    public final BasePlayer playback;

    public BlackoutCleanupTask(BasePlayer playback, int type) {
        this.type = type;
        this.playback = playback;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0: {
                RecordOptionsBinder binder = playback.videoHolder;
                ViewGroup group = binder.getVideoView();
                // Only a Surface target can be painted; any other target object leaves surface
                // null.
                Object target = binder.target;
                Surface surface;
                if (target instanceof Surface) {
                    surface = (Surface) target;
                } else {
                    surface = null;
                }
                View blackoutView = playback.blackoutView;
                if (blackoutView != null && group != null) {
                    group.removeView(blackoutView);
                    playback.blackoutView = null;
                    EventHub.getInstance().debug("j", "blackout view is cleaned");
                } else if (surface != null) {
                    Canvas canvas = surface.lockCanvas(null);
                    canvas.drawColor(0);
                    surface.unlockCanvasAndPost(canvas);
                }
                return;
            }
            default:
                for (PlaybackListener listener : playback.listeners) {
                    listener.onStop();
                }
                return;
        }
    }
}
