/*
 * Presents content items as full-bleed tiles: createViewHolder inflates the full-bleed item layout
 * into a FullBleedViewHolder, and bindViewHolder casts the item to ContentData and hands it, with
 * the holder, activity and filter stage, to a FullBleedTileBinder. The holder implements
 * TileViews, and its accessors decide which looked-up view answers each role. One binder instance
 * is created per presenter and used by every bind.
 */
package privifen;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.layout.FilterStage;
import app.tv.browse.BadgeCallbacks;
import app.tv.rows.FullBleedTileBinder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.presenters.TileViews;
import modules.BasePresenter;

public final class FullBleedModule extends BasePresenter {

    public final FullBleedTileBinder binder = new FullBleedTileBinder();

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new FullBleedViewHolder(android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.module_full_bleed_item, parent, false));
    }

    @Override
    public void bindViewHolder(Object data,
                               RecyclerView.ViewHolder viewholder,
                               Activity activity,
                               FilterStage id) {
        // Both casts throw ClassCastException if this presenter is given another item type or a
        // holder it did not create.
        ContentData sdo = (ContentData) data;

        FullBleedViewHolder vh = (FullBleedViewHolder) viewholder;
        binder.bindFullBleed(sdo, vh, activity, id);
    }

    /**
     * Roles do not follow the field names: the network logo answers as the poster image, the
     * network text as the title, the primary text as the subtitle, the secondary text as the
     * duration and the tertiary text as the description.
     */
    public static final class FullBleedViewHolder extends BadgeCallbacks implements TileViews {
        public final View container;
        public final SimpleDraweeView wallpaper;
        public final TextView primaryText;
        public final TextView secondaryText;
        public final TextView tertiaryText;

        public final SimpleDraweeView networkLogo;
        public final TextView networkText;

        public FullBleedViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.fb_content_container);
            wallpaper = (SimpleDraweeView) view.findViewById(R.id.fb_content_wallpaper);

            primaryText = (TextView) view.findViewById(R.id.fb_content_primary);
            secondaryText = (TextView) view.findViewById(R.id.fb_content_secondary);
            tertiaryText = (TextView) view.findViewById(R.id.fb_content_tertiary);

            networkLogo = (SimpleDraweeView) view.findViewById(R.id.fb_network_logo);
            networkText = (TextView) view.findViewById(R.id.fb_content_network);
        }

        /**
         * The root view is the inner content container, while getContentView returns the whole
         * inflated item view.
         */
        @Override public View getRootView() {
            return container;
        }

        @Override public TextView getDurationText() {
            return secondaryText;
        }

        public View getContentView() {
            return itemView;
        }

        @Override public SimpleDraweeView getPosterImage() {
            return networkLogo;
        }

        @Override
        public TextView getTitleText() {
            return networkText;
        }

        @Override
        public TextView getSubtitleText() {
            return primaryText;
        }

        @Override
        public TextView getDescriptionText() {
            return tertiaryText;
        }
    }
}
