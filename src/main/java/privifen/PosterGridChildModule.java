/*
 * Presents content items as poster cells inside a grid. bindViewHolder sets the first metadata
 * line as the accessibility description, computes the holder's cached value once, binds the item
 * through a shared PosterBinder, and finally tags the item view with the content id. Unlike
 * PosterBriefModule, this class is concrete and builds its own holders.
 */
package privifen;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.layout.FilterStage;
import app.tv.browse.BadgeCallbacks;
import app.tv.rows.PosterBinder;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import modules.BasePresenter;

import java.util.List;

public class PosterGridChildModule extends BasePresenter {

    public final PosterBinder binder = new PosterBinder<>();

    @Override
    public PosterGridChildViewHolder createViewHolder(ViewGroup par) {
        return new PosterGridChildViewHolder(android.view.LayoutInflater.from(par.getContext()).inflate(R.layout.module_poster_grid_child_item, par, false));
    }

    @Override
    public void bindViewHolder(Object mdo,
                               RecyclerView.ViewHolder viewholder,
                               Activity activity,
                               FilterStage id) {
        ContentData sdo = (ContentData) mdo;
        PosterGridChildViewHolder vh = (PosterGridChildViewHolder) viewholder;
        List<String> list = sdo.buildMetadataLines();
        if (!list.isEmpty()) {
            vh.itemView.setContentDescription(list.get(0));
        }
        // Only a holder whose cached value still equals NO_ID computes it; this class never resets
        // the value, so each holder keeps its first result across rebinds.
        if (vh.cachedValue == View.NO_ID) {
            vh.cachedValue = vh.computeCachedValue();
        }

        binder.bind(sdo, vh, activity, id);

        // Set after binding on every call, replacing the previous item's id on a recycled view.
        vh.itemView.setTag(sdo.contentId);
    }

    @Override
    public int getSpanResId() {
        return R.integer.module_item_poster_grid_spancount;
    }

    public static final class PosterGridChildViewHolder extends BadgeCallbacks {
        public final ImageView thumb;
        public final TextView primaryText;

        public PosterGridChildViewHolder(View view) {
            super(view);
            thumb = view.findViewById(R.id.cell_thumb);
            primaryText = view.findViewById(R.id.primary_metadata);
        }

        @Override
        public View getRootView() {
            return thumb;
        }

        @Override
        public ImageView getIconView() {
            return thumb;
        }

        @Override
        public TextView getTitleView() {
            return primaryText;
        }
    }
}
