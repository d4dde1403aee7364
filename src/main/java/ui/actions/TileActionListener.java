/*
 * A RecordingListener that serves two callers, told apart by kind. Kind 0 holds a
 * MovieInfoPresenter and its view holder; kind 1 holds a CatchupTilePresenter and a leanback view
 * holder. When a state change reports recording as true, it either rebinds the movie row's actions
 * or updates the catch-up tile's badge. When recording is false, neither happens.
 */
package ui.actions;

import androidx.leanback.widget.Presenter;

import app.tv.presenters.CatchupTilePresenter;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.recording.RecordingListener;

public final class TileActionListener implements RecordingListener {

    /**
     * Typed as Object because it holds either presenter; kind decides which cast is valid.
     */
    public final Object owner;
    public final ContentData content;
    public final Object listener;
    /**
     * Set to 0 by the movie-info constructor and 1 by the catch-up constructor, and never changed
     * afterwards.
     */
    public final int kind;

    /**
     * The argument order differs between the constructors: here the holder comes before the
     * content, while the catch-up constructor takes the content first.
     */
    public TileActionListener(MovieInfoPresenter owner, MovieInfoPresenter.MovieInfoViewHolder listener, ContentData content) {
        kind = 0;
        this.owner = owner;
        this.listener = listener;
        this.content = content;
    }

    public TileActionListener(CatchupTilePresenter owner, ContentData content, Presenter.ViewHolder listener) {
        kind = 1;
        this.owner = owner;
        this.content = content;
        this.listener = listener;
    }

    @Override
    public final void onRecordingStateChanged(int state, boolean recording) {
        int kind2 = kind;
        ContentData content2 = content;
        Object listener2 = listener;
        Object owner2 = owner;

        MovieInfoPresenter.MovieInfoViewHolder movieInfoViewHolder;
        CatchupTilePresenter catchupTilePresenter;

        // Any kind other than 0 is treated as the catch-up form.
        switch (kind2) {
            case 0:
                MovieInfoPresenter movieInfoPresenter = (MovieInfoPresenter) owner2;
                movieInfoViewHolder = (MovieInfoPresenter.MovieInfoViewHolder) listener2;
                // Only recording set to true triggers a rebind, which recomputes the play button's
                // visibility and click listeners for this row.
                if (recording) {
                    movieInfoPresenter.bindActions(movieInfoViewHolder, content2);
                } else {
                    movieInfoPresenter.getClass();
                }
                return;
            default:
                catchupTilePresenter = (CatchupTilePresenter) owner2;
                Presenter.ViewHolder holder = (Presenter.ViewHolder) listener2;
                if (recording) {
                    catchupTilePresenter.updateBadge(content2, holder);
                } else {
                    catchupTilePresenter.getClass();
                }
        }
    }
}
