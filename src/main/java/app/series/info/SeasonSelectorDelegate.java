/*
 * Binds the horizontal season strip of a series. For each SeasonsSource it builds one
 * SeasonAdapter, first adding a single unnamed placeholder when the season list is empty, and sets
 * that adapter on the holder's RecyclerView. An ItemTouchHandler wired to a SeasonSwipeForwarder
 * is added only when there is more than one season. seasonAdapter and boundStep live on the
 * delegate, so every holder bound to the same source shares one adapter and its selection.
 */
package app.series.info;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.models.SeasonsSource;
import com.symerex.client.connect.core.util.ItemTouchHandler;
import com.symerex.client.util.StringUtils;

import java.util.List;

import tilelist.ContentItem;
import app.layout.FilterStage;
import modules.ItemPresenter;
import modules.ModuleCallback;

/**
 * Delegate for handling the season selector control of a series. Populates it with the seasons
 * of the bound item
 */
public final class SeasonSelectorDelegate implements ItemPresenter {
    public SeasonAdapter seasonAdapter;
    public ModuleCallback adapter;
    /**
     * Compared by reference, so an equal but distinct source object still builds a new adapter.
     */
    private SeasonsSource boundStep;

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View seasonSelector = inflater.inflate(R.layout.season_selector, parent, false);
        return new SeasonSelectorViewHolder(seasonSelector);
    }

    @Override
    public final int getSpanResId() {
        throw null;
    }

    @Override
    public final boolean shouldSaveState() {
        return false;
    }

    @Override
    public final void bindViewHolder(Object item, RecyclerView.ViewHolder viewHolder,
                               Activity activity, FilterStage filterState) {
        SeasonsSource step = (SeasonsSource) item;
        SeasonSelectorViewHolder selectorViewHolder = (SeasonSelectorViewHolder) viewHolder;
        // The adapter is built when the step changes and set on any holder that lacks it;
        // rebinding the same step to the same holder leaves the existing seasons shown.
        if (this.seasonAdapter == null || this.boundStep != step) {
            this.boundStep = step;
            List<ContentItem> seasons = step.getSeasons();
            // The placeholder is added to the list the source returned. Its hasName is false, so
            // SeasonAdapter shows it as the all-episodes label.
            if (StringUtils.isEmpty(seasons)) {
                ContentItem placeholder = new ContentItem("", false);
                placeholder.setHasName(false);
                seasons.add(placeholder);
            }
            // The activity serves as the context for the adapter's colour lookups.
            this.seasonAdapter = new SeasonAdapter(seasons, activity);
        }
        // Holder setup runs only when this holder shows a different adapter, so rebinding an
        // unchanged holder adds no extra touch handler.
        if (selectorViewHolder.seasonList.getAdapter() != this.seasonAdapter) {
            List<ContentItem> seasons = this.seasonAdapter.seasons;

            selectorViewHolder.seasonList.setAdapter(this.seasonAdapter);

            // Any handler from an earlier bind is removed first, so a reused holder never stacks
            // two.
            if (selectorViewHolder.touchHandler != null) {
                selectorViewHolder.seasonList.removeOnItemTouchListener(selectorViewHolder.touchHandler);
                selectorViewHolder.touchHandler = null;
            }

            // A single entry, including the placeholder, gets no touch handler.
            if (seasons.size() > 1) {
                ItemTouchHandler listener = new ItemTouchHandler(activity,
                        selectorViewHolder.seasonList, new SeasonSwipeForwarder(this));
                selectorViewHolder.seasonList.addOnItemTouchListener(listener);
                selectorViewHolder.touchHandler = listener;
            }

        }
    }

    @Override
    public final void onViewAttached(RecyclerView.ViewHolder viewHolder) {
        SeasonSelectorViewHolder selectorViewHolder = (SeasonSelectorViewHolder) viewHolder;

    }

    @Override
    public final void onViewDetached(RecyclerView.ViewHolder viewHolder) {
        SeasonSelectorViewHolder selectorViewHolder = (SeasonSelectorViewHolder) viewHolder;

    }

    public static final class SeasonSelectorViewHolder extends RecyclerView.ViewHolder {
        public final RecyclerView seasonList;
        public ItemTouchHandler touchHandler;

        public SeasonSelectorViewHolder(View itemView) {
            super(itemView);

            AppManager.getAppContext();
            // 0 = horizontal orientation
            LinearLayoutManager seasonLayoutManager =
                    new LinearLayoutManager(AppManager.getAppContext(), 0, false);
            this.seasonList = (RecyclerView) itemView.findViewById(R.id.detail_season_listview);
            this.seasonList.setLayoutManager(seasonLayoutManager);
            // With nested scrolling off, the strip does not pass its scrolls to an enclosing
            // scrolling parent.
            this.seasonList.setNestedScrollingEnabled(false);
        }


    }

}
