package app.binders;

import android.view.View;

import com.symerex.client.mediaengine.VideoView;

/**
 * Holds what a player renders into: a container view, which gets a video view tagged
 * "VideoView", or a Surface.
 */
public abstract class RecordOptionsBinder {
    public Object target;

    public RecordOptionsBinder(Object target) {
        this.target = target;
    }

    public VideoView getVideoView() {
        if (target instanceof VideoView) {
            return (VideoView) target;
        }
        return target instanceof View ? (VideoView) ((View) target).findViewWithTag("VideoView") : null;
    }
}
