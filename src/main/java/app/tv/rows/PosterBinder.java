/*
 * Replaces the base poster loading with a poster-aspect image sized from integer resources.
 * Metadata is bound right away and again by PosterLoadListener when the image request is
 * submitted. Unlike the base bind, metadata text is set before bindViews wires the listeners and
 * badge.
 */
package app.tv.rows;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import app.badge.ui.BadgeItemView;
import app.layout.FilterStage;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.util.FrescoImage;

public final class PosterBinder<T extends RecyclerView.ViewHolder & BadgeItemView> extends ContentBinder<T> {
    @Override
    public final void bind(ContentData content, T _h, Activity act, FilterStage filter) {
        BadgeItemView holder = (BadgeItemView) _h;

        if (holder.getIconView() != null) {
            FrescoImage.Builder builder = new FrescoImage.Builder(holder.getIconView());
            builder.setContent(content, "poster", true);
            builder.setIntegerDimensions(R.integer.shows_image_width, R.integer.shows_image_height);
            builder.aspect = FrescoImage.ImageAspect.POSTER;
            // The listener rebinds metadata when the request is submitted, keeping text consistent
            // with the content being loaded.
            builder.listener = new PosterLoadListener(content, holder);
            builder.apply();
        }

        MetadataBinder.bindMetadata(content, holder);

        bindViews(content, _h, act, filter);
    }
}
