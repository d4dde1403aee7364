/*
 * Presents content items as landscape cells for a see-all listing. bindViewHolder sets an
 * accessibility description built from the metadata lines on the item view, then lets a shared
 * ContentBinder work through the holder's accessors. The span count comes from the same resource
 * the landscape grid uses, so both layouts show the same number of columns.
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
import app.tv.rows.ContentBinder;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import modules.BasePresenter;

import java.util.List;

public final class SeeAllModule extends BasePresenter {
    public final ContentBinder binder = new ContentBinder<>();

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup par) {
        return new SeeAllViewHolder(android.view.LayoutInflater.from(par.getContext()).inflate(R.layout.module_landscape_see_all_item, par, false));
    }

    @Override
    public void bindViewHolder(
            Object mdo,
            RecyclerView.ViewHolder viewholder,
            Activity activity,
            FilterStage id) {
        ContentData sdo = (ContentData) mdo;
        SeeAllViewHolder vh = (SeeAllViewHolder) viewholder;
        List<String> lines = sdo.buildMetadataLines();
        if (!lines.isEmpty()) {
            // Uses the first and third lines with a space between them, so "Title", "S1 E2", "30
            // min" becomes "Title 30 min"; an empty list leaves the description from the view's
            // previous item.
            String a11y_description = lines.get(0) + " " +
                    lines.get(2);
            vh.itemView.setContentDescription(a11y_description);
        }
        binder.bind(sdo, vh, activity, id);
    }

    @Override
    public int getSpanResId() {
        return R.integer.module_item_landscape_grid_spancount;
    }

    /**
     * The thumbnail is badge container and icon view, the play icon is the badge image, primary
     * text is the title and tertiary text the description; no root view is overridden here.
     */
    public static final class SeeAllViewHolder extends BadgeCallbacks {
        public final ImageView thumbnail;
        public final TextView primaryText;
        public final TextView tertiaryText;
        public final ImageView playIcon;

        public SeeAllViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            primaryText = (TextView) view.findViewById(R.id.primary_metadata);
            tertiaryText = (TextView) view.findViewById(R.id.tertiary_metadata);
            playIcon = (ImageView) view.findViewById(R.id.cell_icon_play);
        }

        @Override
        public View getBadgeContainer() {
            return thumbnail;
        }

        @Override
        public ImageView getIconView() {
            return thumbnail;
        }

        @Override
        public ImageView getBadgeImage() {
            return playIcon;
        }

        @Override
        public TextView getTitleView() {
            return primaryText;
        }

        @Override
        public TextView getDescriptionView() {
            return tertiaryText;
        }

        /**
         * An empty body makes showBadge do nothing for this holder.
         */
        @Override
        public void showBadge() {
            // Intentionally left empty for this cell type.
        }
    }
}
