/*
 * Presents content items as snap-scrolling landscape cards with an image and a background view.
 * bindViewHolder first loads the item's image into itemImage through a FrescoImage builder whose
 * postprocessor is given itemBackground and the activity. It then runs the binder held in
 * BinderHolder and finally applies badge text to the holder's badge view.
 */
package privifen;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.layout.FilterStage;
import app.tv.browse.BadgeCallbacks;
import app.tv.rows.BinderHolder;
import app.tv.rows.BlurPostprocessor;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.presenters.BadgePresenter;
import com.symerex.client.connect.core.util.FrescoImage;
import modules.BasePresenter;

public final class SnapScrollModule extends BasePresenter {

    public final BinderHolder binder = new BinderHolder();

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new SnapScrollViewHolder(android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.module_landscape_snap_scroll_item, parent, false));
    }

    @Override
    public void bindViewHolder(Object data,
                               RecyclerView.ViewHolder viewholder,
                               Activity activity,
                               FilterStage id) {
        ContentData sdo = (ContentData) data;

        SnapScrollViewHolder vh = (SnapScrollViewHolder) viewholder;

        // Wallpaper.
        FrescoImage.Builder image = new FrescoImage.Builder(vh.itemImage);
        // The image source comes from the content item; placeholder 0, the wallpaper aspect and
        // the postprocessor are all set before apply, so that load uses them.
        image.setFromContent(sdo);
        image.setPlaceholder(0);
        image.aspect = FrescoImage.ImageAspect.WALLPAPER;
        image.postprocessor = new BlurPostprocessor(vh.itemBackground, activity);
        image.apply();

        // The binder is reached through the holder's inner binder field, and it runs after the
        // image load has been started.
        binder.binder.bind(sdo, vh, activity, id);

        // Add badge
        BadgePresenter.BadgeUpdater.applyBadgeText(sdo, vh.badgeView);
    }

    @Override
    public int getSpanResId() {
        return R.integer.module_landscape_snap_scroll_spancount;
    }

    public static final class SnapScrollViewHolder extends BadgeCallbacks {
        public final ImageView itemBackground;
        public final ImageView itemImage;

        public SnapScrollViewHolder(View view) {
            super(view);
            itemImage = (ImageView) view.findViewById(R.id.item_image);
            itemBackground = (ImageView) view.findViewById(R.id.item_background);
        }

        /**
         * The item image is both root and icon view; in this file the background view is reached
         * only through the postprocessor.
         */
        @Override
        public View getRootView() {
            return itemImage;
        }

        @Override
        public ImageView getIconView() {
            return itemImage;
        }
    }
}
