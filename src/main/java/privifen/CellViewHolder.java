/*
 * Holds the thumbnail and primary metadata text of an inflated cell and exposes them through the
 * BadgeCallbacks accessors.
 */
package privifen;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.tv.browse.BadgeCallbacks;
import com.fortcollins.tv.platform.R;

public final class CellViewHolder extends BadgeCallbacks {

    public final ImageView thumb;
    public final TextView primaryText;

    public CellViewHolder(View view) {
        super(view);
        thumb = view.findViewById(R.id.cell_thumb);
        primaryText = view.findViewById(R.id.primary_metadata);
    }

    /**
     * The thumbnail is both the root view and the icon view, so both accessors return the same
     * ImageView.
     */
    @Override
    public View getRootView() {
        return thumb;
    }

    @Override
    public TextView getTitleView() {
        return primaryText;
    }

    @Override
    public ImageView getIconView() {
        return thumb;
    }
}
