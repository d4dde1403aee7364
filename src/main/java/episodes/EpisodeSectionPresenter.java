/*
 * Builds and binds one list row made of a title above a horizontal strip of episodes.
 * createViewHolder creates the views in code, a vertical LinearLayout holding a TextView and a
 * nested RecyclerView, and keeps both children in a SectionViewHolder. bindViewHolder reads a
 * SectionModel, sets the heading, and wraps each episode with the section's delegate in a
 * PresenterItem for a new nested ModuleAdapter. The attach and detach hooks do nothing, and the
 * row asks for no span resource and no saved state.
 */
package episodes;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.layout.FilterStage;
import app.series.info.EpisodeAdapterDelegate;
import modules.ItemPresenter;
import modules.ModuleAdapter;
import modules.ModuleCallback;
import modules.PresenterItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled row of episodes, used on tablets where a season's playable and upcoming episodes each
 * get one horizontal row. An empty title hides the heading.
 */
public final class EpisodeSectionPresenter implements ItemPresenter {

    /** The episodes of one row, their heading, the delegate that draws each and the screen. */
    public static final class SectionModel {
        /**
         * Episodes appear in the row in this list's order.
         */
        public final List<Object> episodes;
        public final String title;
        public final EpisodeAdapterDelegate delegate;
        public final ModuleCallback callback;

        public SectionModel(List<Object> episodes, String title, EpisodeAdapterDelegate delegate, ModuleCallback callback) {
            this.episodes = episodes;
            this.title = title;
            this.delegate = delegate;
            this.callback = callback;
        }
    }

    /**
     * Keeps the two child views so binding does not look them up again.
     */
    public static final class SectionViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final RecyclerView episodesView;

        public SectionViewHolder(LinearLayout view, TextView titleView, RecyclerView episodesView) {
            super(view);
            this.titleView = titleView;
            this.episodesView = episodesView;
        }
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        // RecyclerView.LayoutParams are used because the row is added to the outer RecyclerView;
        // it fills the width and wraps its height.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView title = new TextView(parent.getContext());
        RecyclerView episodes = new RecyclerView(parent.getContext());
        episodes.setLayoutManager(new LinearLayoutManager(parent.getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Adding the title first puts it above the episode strip.
        row.addView(title);
        row.addView(episodes);
        return new SectionViewHolder(row, title, episodes);
    }

    @Override
    public final void bindViewHolder(Object item, RecyclerView.ViewHolder holder, Activity activity, FilterStage filterStage) {
        SectionModel section = (SectionModel) item;
        SectionViewHolder h = (SectionViewHolder) holder;
        h.titleView.setText(section.title);
        // A null or empty title is GONE, so the row takes no space for a blank heading.
        h.titleView.setVisibility(section.title == null || section.title.isEmpty() ? View.GONE : View.VISIBLE);
        // Each bind builds a fresh list, so a recycled holder never keeps the previous section's
        // episodes; three episodes give three PresenterItems that share one delegate.
        ArrayList<PresenterItem> rows = new ArrayList<>();
        for (Object episode : section.episodes) {
            rows.add(new PresenterItem<>(episode, section.delegate));
        }
        h.episodesView.setAdapter(new ModuleAdapter<>(rows, activity));
    }

    @Override
    public final void onViewAttached(RecyclerView.ViewHolder holder) {
    }

    @Override
    public final void onViewDetached(RecyclerView.ViewHolder holder) {
    }

    @Override
    public final int getSpanResId() {
        // -1 is returned here because the row names no span resource.
        return -1;
    }

    @Override
    public final boolean shouldSaveState() {
        return false;
    }
}
