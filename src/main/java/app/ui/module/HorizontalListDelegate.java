/*
 * Presents a row made of an optional title and a horizontally scrolling nested RecyclerView. The
 * holder finds both views and installs a horizontal LinearLayoutManager once at creation. Binding
 * then only updates the title and swaps in the adapter stored on the item. Each HorizontalListItem
 * builds its PresenterAdapter when constructed, so rebinding the same item reuses that adapter and
 * its data.
 */
package app.ui.module;

import modules.ItemPresenter;
import modules.PresenterAdapter;
import app.layout.FilterStage;
import app.series.info.EpisodeAdapterDelegate;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fortcollins.tv.platform.R;
import com.symerex.client.util.StringUtils;

import java.util.ArrayList;

public final class HorizontalListDelegate implements ItemPresenter {
    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches item views itself; the parent is
        // used only to generate layout params.
        return new HorizontalListHolder(android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.module_horizontal_list, parent, false));
    }

    @Override
    public final void bindViewHolder(Object ObjectItem, RecyclerView.ViewHolder ViewHolder, Activity activity, FilterStage filterStage) {
        HorizontalListItem Item = (HorizontalListItem) ObjectItem;
        HorizontalListHolder Holder = (HorizontalListHolder) ViewHolder;
        String titleText = Item.title;
        boolean hasTitle = StringUtils.isNotEmpty(titleText);
        TextView title = Holder.title;
        // Both branches set visibility because a recycled holder keeps whatever visibility the
        // previous item left. GONE removes the title's space, not just its text.
        if (hasTitle) {
            title.setText(Item.title);
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }
        PresenterAdapter adapter = Item.adapter;
        RecyclerView recyclerView = Holder.recyclerView;
        // Replaces the nested list's adapter on every bind; the layout manager set in the holder
        // stays in place.
        recyclerView.setAdapter(adapter);
    }

    @Override
    public final void onViewAttached(RecyclerView.ViewHolder ViewHolder) {
        HorizontalListHolder Holder = (HorizontalListHolder) ViewHolder;
    }

    @Override
    public final void onViewDetached(RecyclerView.ViewHolder ViewHolder) {
        HorizontalListHolder Holder = (HorizontalListHolder) ViewHolder;
    }

    @Override
    public final boolean shouldSaveState() {
        return true;
    }

    @Override
    public final int getSpanResId() {
        throw null;
    }

    public static final class HorizontalListItem {
        public final String title;
        public final PresenterAdapter adapter;

        /**
         * The list, episode delegate and activity go straight into a new PresenterAdapter, which
         * becomes the item's only adapter.
         */
        public HorizontalListItem(ArrayList list, String title, EpisodeAdapterDelegate episodeDelegate, Activity activity) {
            this.title = title;
            adapter = new PresenterAdapter(activity, episodeDelegate, list);
        }
    }

    public static final class HorizontalListHolder extends RecyclerView.ViewHolder {
        public final RecyclerView recyclerView;
        public final TextView title;

        public HorizontalListHolder(View view) {
            super(view);
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.listrow_recyclerview);
            // setHasFixedSize(false) lets the nested list's size follow changes to its content.
            recyclerView.setHasFixedSize(false);
            view.getContext();
            LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            this.recyclerView = recyclerView;
            this.title = (TextView) view.findViewById(R.id.module_title);
        }
    }
}
