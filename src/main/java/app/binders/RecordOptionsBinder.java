package app.binders;

import android.view.ViewGroup;

import com.symerex.client.mediaengine.VideoView;

/**
 * Holds the view a player renders into and the surface it draws on.
 */
public abstract class RecordOptionsBinder {
    public final ViewGroup view;
    public Object surface;

    public RecordOptionsBinder(ViewGroup view) {
        this.view = view;
    }

    public VideoView getVideoView() {
        return view instanceof VideoView ? (VideoView) view : null;
    }
}
