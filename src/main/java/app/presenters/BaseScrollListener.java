package app.presenters;

import androidx.recyclerview.widget.RecyclerView;

/** Scroll listener for grids that only need the new scroll state (0 is idle). */
public abstract class BaseScrollListener extends RecyclerView.OnScrollListener {
    public abstract void onScrollStateChanged(int newState);

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        onScrollStateChanged(newState);
    }
}
