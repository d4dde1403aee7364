/*
 * Rebinds an item's metadata into its holder when Fresco submits the image request. The
 * final-image callback does nothing.
 */
package app.tv.rows;

import android.graphics.drawable.Animatable;

import app.badge.ui.BadgeItemView;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.util.ImageLoadListener;

public final class PosterLoadListener extends ImageLoadListener {
    public final ContentData contentData;
    public final BadgeItemView holder;

    public PosterLoadListener(ContentData contentData, BadgeItemView holder) {
        this.contentData = contentData;
        this.holder = holder;
    }

    @Override
    public final void onSubmit(String s, Object o) {
        // Uses the content and holder captured at construction, not the callback arguments.
        MetadataBinder.bindMetadata(contentData, holder);
    }

    @Override
    public final void onFinalImageSet(String s, Object i, Animatable a) {
    }
}
