/*
 * Binds content items into poster cells and leaves creating the holders to subclasses.
 * bindViewHolder casts the holder to PosterBriefViewHolder and lets a shared PosterBinder fill the
 * views. It then sets the first metadata line as the accessibility description and tags the item
 * view with the content id.
 */
package privifen;

import android.app.Activity;
import android.view.View;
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

public abstract class PosterBriefModule extends BasePresenter {

    public final PosterBinder binder = new PosterBinder<>();

    @Override
    public void bindViewHolder(Object mdo,
                               RecyclerView.ViewHolder viewholder,
                               Activity activity,
                               FilterStage id) {
        ContentData sdo = (ContentData) mdo;
        // Any holder other than a PosterBriefViewHolder throws ClassCastException here.
        PosterBriefViewHolder vh = (PosterBriefViewHolder) viewholder;
        binder.bind(sdo, vh, activity, id);
        List<String> list = sdo.buildMetadataLines();
        if (!list.isEmpty()) {
            vh.itemView.setContentDescription(list.get(0));
        }
        // The tag is set on every bind and overwrites the id left from the holder's previous item,
        // so a later getTag on the item view yields the content now shown.
        vh.itemView.setTag(sdo.contentId);
    }

    @Override
    public int getSpanResId() {
        return R.integer.module_poster_brief_spancount;
    }

    public static final class PosterBriefViewHolder extends BadgeCallbacks {
        public final ImageView thumb;
        public final TextView primaryText;
        public final TextView titleText;

        public PosterBriefViewHolder(View view) {
            super(view);
            thumb = view.findViewById(R.id.cell_thumb);
            primaryText = view.findViewById(R.id.primary_metadata);
            titleText=view.findViewById(R.id.primary_metadata_title);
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

        /**
         * The label role maps to the separate title text view, distinct from the primary text used
         * as the title view.
         */
        @Override
        public TextView getLabel() {
            return titleText;
        }
    }
}
