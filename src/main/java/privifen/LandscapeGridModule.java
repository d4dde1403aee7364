/*
 * Presents content items as landscape grid cells. bindViewHolder first builds an accessibility
 * description from the item's metadata lines and sets it on the whole item view, then passes the
 * item to a shared BadgeRowBinder. getSpanResId points at the landscape grid span count resource,
 * which SeeAllModule also uses.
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
import app.tv.rows.BadgeRowBinder;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import modules.BasePresenter;

import java.util.List;

public final class LandscapeGridModule extends BasePresenter {

    public final BadgeRowBinder binder = new BadgeRowBinder();

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup par) {
        return new LandscapeGridViewHolder(android.view.LayoutInflater.from(par.getContext()).inflate(R.layout.module_landscape_grid_item, par, false));
    }

    @Override
    public void bindViewHolder(Object mdo,
                               RecyclerView.ViewHolder viewholder,
                               Activity activity,
                               FilterStage id) {
        ContentData sdo = (ContentData) mdo;
        LandscapeGridViewHolder vh = (LandscapeGridViewHolder) viewholder;
        List<String> lines = sdo.buildMetadataLines();
        if (!lines.isEmpty()) {
            // Joins the first four metadata lines with single spaces: "Title", "Drama", "S2", "45
            // min" gives "Title Drama S2 45 min". When the list is empty, the description from the
            // holder's previous item stays.
            String a11y_description = lines.get(0) + " " +
                    lines.get(1) + " " +
                    lines.get(2) + " " +
                    lines.get(3);
            vh.itemView.setContentDescription(a11y_description);
        }
        binder.bind(sdo, vh, activity, id);
    }

    @Override
    public int getSpanResId() {
        return R.integer.module_item_landscape_grid_spancount;
    }

    /**
     * The thumbnail serves as badge container and icon view, the play icon as badge image, and
     * primary and secondary text as title and subtitle; the overlay gradient is held only as a
     * field.
     */
    public static final class LandscapeGridViewHolder extends BadgeCallbacks {
        public final ImageView thumbnail;
        public final TextView primaryText;
        public final TextView secondaryText;
        public final ImageView playIcon;
        public final View overlayGradient;

        public LandscapeGridViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            primaryText = (TextView) view.findViewById(R.id.primary_metadata);
            secondaryText = (TextView) view.findViewById(R.id.secondary_metadata);
            playIcon = (ImageView) view.findViewById(R.id.cell_icon_play);
            overlayGradient = view.findViewById(R.id.overlay_gradient);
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
        public TextView getSubtitleView() {
            return secondaryText;
        }

        /**
         * With this empty override, a showBadge call on this holder changes nothing.
         */
        @Override
        public void showBadge() {
            // Intentionally left empty for this cell type.
        }
    }
}
