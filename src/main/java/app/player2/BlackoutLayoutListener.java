/*
 * Paints the player's blackout overlay onto a video surface once the overlay has been laid out,
 * since a view has no size to draw until layout finishes.
 */
package app.player2;

import android.graphics.Canvas;
import android.view.Surface;
import android.view.View;

public final class BlackoutLayoutListener implements View.OnLayoutChangeListener {
    public final BasePlayer playback;
    public final Surface surface;

    public BlackoutLayoutListener(BasePlayer playback, Surface surface) {
        this.playback = playback;
        this.surface = surface;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom,
                                     int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // draw the laid-out blackout view once onto the video surface
        if (view == playback.blackoutView) {
            // Layout changes of other views are ignored, and the check uses the player's current
            // overlay, so an overlay that has since been replaced no longer triggers drawing.
            Canvas canvas = surface.lockCanvas(null);
            playback.blackoutView.removeOnLayoutChangeListener(this);
            playback.blackoutView.draw(canvas);
            surface.unlockCanvasAndPost(canvas);
        }
    }
}
