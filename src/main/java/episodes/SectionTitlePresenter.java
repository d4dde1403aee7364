/*
 * Renders a plain text heading row: the holder wraps the platform's one-line list item layout, and
 * binding puts the item, which must be a String, into its text view; attach, detach, span and
 * saved state need nothing.
 */
package episodes;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.layout.FilterStage;
import modules.ItemPresenter;

/**
 * A row holding only a section title, such as the upcoming episodes heading of a season.
 */
public final class SectionTitlePresenter implements ItemPresenter {

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false)) {
        };
    }

    @Override
    public final void bindViewHolder(Object item, RecyclerView.ViewHolder holder, Activity activity, FilterStage filterStage) {
        ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText((String) item);
    }

    @Override
    public final void onViewAttached(RecyclerView.ViewHolder holder) {
    }

    @Override
    public final void onViewDetached(RecyclerView.ViewHolder holder) {
    }

    @Override
    public final int getSpanResId() {
        // -1 means no span resource, so callers fall back to one column.
        return -1;
    }

    @Override
    public final boolean shouldSaveState() {
        return false;
    }
}
