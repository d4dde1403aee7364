/*
 * Presents content items as cells in a horizontally scrolling row with landscape thumbnails.
 * createViewHolder inflates the free-scroll item layout, bindViewHolder attaches a click listener
 * for the item and then passes it to a shared ContentBinder, and getSpanResId names the integer
 * resource for the span count. The holder maps its thumbnail, play icon and text views onto the
 * BadgeCallbacks roles.
 */
package privifen;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.layout.FilterStage;
import app.series.info.ProfileClickListener;
import app.tv.browse.BadgeCallbacks;
import app.tv.rows.ContentBinder;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import modules.BasePresenter;

public final class HorizontalFreeScrollModule extends BasePresenter {

    public final ContentBinder binder = new ContentBinder<>();

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup par) {
        return new HorizontalFreeScrollViewHolder(android.view.LayoutInflater.from(par.getContext()).inflate(
                R.layout.module_landscape_horizontal_free_scroll_activity_item, par, false));
    }

    @Override
    public void bindViewHolder(Object data,
            RecyclerView.ViewHolder viewholder,
            Activity activity,
            FilterStage id) {
        ContentData sdo = (ContentData) data;
        HorizontalFreeScrollViewHolder vh = (HorizontalFreeScrollViewHolder) viewholder;
        // A new listener is set on every bind because holders are recycled; setOnClickListener
        // replaces the previous one, so a click always refers to the item now bound, not one shown
        // earlier.
        vh.itemView.setOnClickListener(new ProfileClickListener(1, this, sdo));
        binder.bind(sdo, vh, activity, id);
    }

    @Override
    public int getSpanResId() {
        return R.integer.module_landscape_horizontal_free_scroll_spancount;
    }

    public static final class HorizontalFreeScrollViewHolder extends BadgeCallbacks {
        public final View thumbArea;
        public final ImageView thumb;
        public final ImageView playIcon;
        public final TextView primaryText;
        public final TextView tertiaryText;

        public HorizontalFreeScrollViewHolder(View view) {
            super(view);
            // outer surface area
            thumbArea = view.findViewById(R.id.cell_area_thumb);
            // inner surface area
            thumb = (ImageView) view.findViewById(R.id.cell_thumb);
            playIcon = (ImageView) view.findViewById(R.id.cell_icon_play);
            primaryText = (TextView) view.findViewById(R.id.primary_metadata);
            tertiaryText = (TextView) view.findViewById(R.id.tertiary_metadata);
            view.findViewById(R.id.cell_area_txt);
        }

        /**
         * The thumbnail is both root and icon view, while the outer thumbnail area, not the
         * thumbnail itself, is the badge container and the play icon is the badge image.
         */
        @Override
        public View getRootView() {
            return thumb;
        }

        @Override
        public ImageView getIconView() {
            return thumb;
        }

        @Override
        public ImageView getBadgeImage() {
            return playIcon;
        }

        @Override
        public TextView getTitleView() {
            return primaryText;
        }

        /**
         * Tertiary text fills the description role; this holder overrides no subtitle accessor.
         */
        @Override
        public TextView getDescriptionView() {
            return tertiaryText;
        }

        @Override
        public View getBadgeContainer() {
            return thumbArea;
        }
    }
}
