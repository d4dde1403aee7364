package app.tv.details;

import com.facebook.drawee.backends.pipeline.Fresco;

import app.presenters.BaseScrollListener;

/**
 * Pause Fresco image fetch on user scroll as soon as we scroll, and resume as soon as scrolling stops.
 */
public final class GridScrollListener extends BaseScrollListener {

    @Override
    public final void onScrollStateChanged(int newState) {
        // Any state other than 0 (idle) counts as scrolling.
        if (newState != 0) {
            Fresco.getImagePipeline().pause();
        } else {
            Fresco.getImagePipeline().resume();
        }
    }
}
