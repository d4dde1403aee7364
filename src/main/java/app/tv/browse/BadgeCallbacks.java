/*
 * A RecyclerView holder for module rows that satisfies BadgeItemView. It finds the title, see-all
 * and badge views by id, and every other view getter returns null. The only badge state kept is
 * the selected position, which setBadgeState writes and getCount reads back.
 */
package app.tv.browse;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.badge.ui.BadgeItemView;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.presenters.BadgeView;

public class BadgeCallbacks extends RecyclerView.ViewHolder implements BadgeItemView {

    public final TextView titleView;
    public View seeAllView;
    /**
     * Starts as RecyclerView.NO_POSITION (-1) until setBadgeState is called.
     */
    public int selectedPosition = RecyclerView.NO_POSITION;
    /** Slot of this holder within its module, set by the module adapter on each bind. */
    public int position;
    public final BadgeView badgeView;
    /**
     * Holds the same view as the inherited ViewHolder.itemView, which this field hides.
     */
    public final View itemView;
    /** Layout width of the item view, cached per holder; View.NO_ID until computed. */
    public int cachedValue = View.NO_ID;

    public BadgeCallbacks(View view) {
        super(view);
        this.itemView = view;
        // findViewById returns null when the layout lacks an id, which is why
        // BadgeBinder.bindHeader null-checks these views.
        this.titleView = view.findViewById(R.id.module_title);
        this.seeAllView = view.findViewById(R.id.module_see_all);
        this.badgeView = view.findViewById(R.id.badge_view);
    }

    @Override
    public final BadgeView getBadgeView() {
        return badgeView;
    }

    @Override
    public void showBadge() {
    }

    @Override
    public final void hideBadge() {
    }

    @Override
    public final void setBadgeState(int position) {
        selectedPosition = position;
    }

    @Override
    public final int getCount() {
        // Returns the position stored by setBadgeState rather than a computed count.
        return selectedPosition;
    }

    @Override
    public View getBadgeContainer() {
        return null;
    }

    @Override
    public ImageView getBadgeImage() {
        return null;
    }

    public TextView getCaptionView() {
        return null;
    }

    @Override
    public TextView getLabel() {
        return null;
    }

    @Override
    public ImageView getIconView() {
        return null;
    }

    public TextView getHeadlineView() {
        return null;
    }

    @Override
    public TextView getSubtitleView() {
        return null;
    }

    @Override
    public TextView getDescriptionView() {
        return null;
    }


    @Override
    public final void resetBadge() {
    }

    public int computeCachedValue() {
        // Returns View.NO_ID when the view has no layout params yet.
        return itemView.getLayoutParams() != null ? itemView.getLayoutParams().width : View.NO_ID;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public View getSeeAllView() {
        return seeAllView;
    }

    @Override
    public View getRootView() {
        return null;
    }

    @Override
    public TextView getDetailView() {
        return null;
    }

    @Override
    public void onMetadataBound() {
    }
}
