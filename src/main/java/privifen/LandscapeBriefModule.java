/*
 * Presents content items as brief landscape cells with a progress bar. bindViewHolder delegates to
 * bindData, which makes sure the holder's cached value is computed, lets a ProgressRowBinder fill
 * the views, and then sets an accessibility description on the module root. onViewAttached clears
 * the cached value to NO_ID, so the next bind of that holder computes it again instead of reusing
 * the old one.
 */
package privifen;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.layout.FilterStage;
import app.tv.browse.BadgeCallbacks;
import app.tv.rows.ProgressRowBinder;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import modules.BasePresenter;

import java.util.List;

public final class LandscapeBriefModule extends BasePresenter {

    public final ProgressRowBinder binder = new ProgressRowBinder();

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new LandscapeBriefViewHolder(android.view.LayoutInflater.from(parent.getContext()).inflate(
                R.layout.module_landscape_brief_activity_item, parent, false));
    }

    @Override
    public void bindViewHolder(Object person,
                               RecyclerView.ViewHolder viewholder,
                               Activity activity,
                               FilterStage id) {
        // Casts the item to ContentData and the holder to LandscapeBriefViewHolder; a holder from
        // another presenter throws ClassCastException.
        bindData((ContentData) person, (LandscapeBriefViewHolder) viewholder, activity, id);
    }

    @Override
    public void onViewAttached(RecyclerView.ViewHolder viewholder) {
        ((LandscapeBriefViewHolder) viewholder).cachedValue = View.NO_ID;
    }

    @Override
    public int getSpanResId() {
        return R.integer.module_landscape_brief_spancount;
    }

    public void bindData(ContentData person, LandscapeBriefViewHolder vh, Activity act,
                          FilterStage findex) {
        // NO_ID (-1) marks the value as not computed yet
        if (vh.cachedValue == View.NO_ID) {
            // Computed before binder.bind runs, so the value is already in place during binding;
            // later binds reuse it until onViewAttached resets it.
            vh.cachedValue = vh.computeCachedValue();
        }
        binder.bind(person, vh, act, findex);

        // A11y
        List<String> lines = person.buildMetadataLines();
        if (!lines.isEmpty()) {
            // Joins the first and third metadata lines with a space, skipping the second: lines
            // "Title", "S1 E4", "45 min" give "Title 45 min". An empty list leaves the previous
            // description on the recycled root untouched.
            String content_desc =
                    lines.get(0) + " " + lines.get(2);
            vh.root.setContentDescription(content_desc);
        }
    }

    /**
     * The text area is the root view, the thumbnail serves as icon view and badge container, and
     * the play icon as badge image; the progress bar and module root are exposed only as fields.
     */
    public static final class LandscapeBriefViewHolder extends BadgeCallbacks {
        public final View textArea;
        public final ImageView thumb;
        public final ImageView playIcon;
        public final TextView primaryText;
        public final TextView tertiaryText;
        public final ProgressBar progressBar;
        public final View root;

        public LandscapeBriefViewHolder(View view) {
            super(view);
            // outer surface area
            view.findViewById(R.id.cell_area_thumb);
            thumb = (ImageView) view.findViewById(R.id.cell_thumb);
            playIcon = (ImageView) view.findViewById(R.id.cell_icon_play);
            // inner surface area
            textArea = view.findViewById(R.id.cell_area_txt);
            primaryText = (TextView) view.findViewById(R.id.primary_metadata);
            tertiaryText = (TextView) view.findViewById(R.id.tertiary_metadata);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            root = view.findViewById(R.id.module_root);
        }

        @Override
        public View getRootView() {
            return textArea;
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
