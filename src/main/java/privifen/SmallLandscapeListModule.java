/*
 * Presents content items as rows of a small landscape list. createViewHolder inflates the list
 * item layout, bindViewHolder casts the item and holder and hands both to a shared ContentBinder,
 * and getSpanResId names the span count resource. The holder exposes the thumbnail, play icon,
 * three text lines and the text area through BadgeCallbacks accessors.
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

public final class SmallLandscapeListModule extends BasePresenter {

    public final ContentBinder binder = new ContentBinder<>();

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new SmallLandscapeListViewHolder(android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.module_small_landscape_list_item, parent, false));
    }

    /**
     * All view filling is left to the binder; this method sets nothing on the item view before or
     * after it.
     */
    @Override
    public void bindViewHolder(Object item, RecyclerView.ViewHolder viewholder, Activity activity, FilterStage id) {
        ContentData data = (ContentData) item;
        // The casts throw ClassCastException if the holder was not created by this presenter or
        // the item is not ContentData.
        SmallLandscapeListViewHolder vh = (SmallLandscapeListViewHolder) viewholder;
        binder.bind(data, vh, activity, id);
    }

    @Override
    public int getSpanResId() {
        return R.integer.module_small_landscape_list_spancount;
    }

    /**
     * The thumbnail doubles as icon view and badge container, while the text area, not the
     * thumbnail, is the root view. The three metadata text views fill the title, subtitle and
     * description roles in that order.
     */
    public static final class SmallLandscapeListViewHolder extends BadgeCallbacks {
        public final ImageView thumb;
        public final ImageView playIcon;
        public final TextView primaryText;
        public final TextView secondaryText;
        public final TextView tertiaryText;
        public final View textArea;

        public SmallLandscapeListViewHolder(View view) {
            super(view);
            view.findViewById(R.id.cell_area_thumb);
            thumb = (ImageView) view.findViewById(R.id.cell_thumb);
            playIcon = (ImageView) view.findViewById(R.id.cell_icon_play);
            primaryText = (TextView) view.findViewById(R.id.primary_metadata);
            secondaryText = (TextView) view.findViewById(R.id.secondary_metadata);
            tertiaryText = (TextView) view.findViewById(R.id.tertiary_metadata);
            textArea = view.findViewById(R.id.cell_area_txt);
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
        public View getRootView() {
            return textArea;
        }

        @Override
        public TextView getTitleView() {
            return primaryText;
        }

        @Override
        public TextView getSubtitleView() {
            return secondaryText;
        }

        @Override
        public TextView getDescriptionView() {
            return tertiaryText;
        }

        @Override
        public View getBadgeContainer() {
            return thumb;
        }
    }
}
