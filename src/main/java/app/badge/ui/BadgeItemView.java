/*
 * Describes a view holder that exposes its badge, icon, label and container views and lets callers
 * show, hide, reset or set the state of its badge.
 */
package app.badge.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.tv.rows.MetadataBinder;

import com.symerex.client.connect.core.presenters.BadgeView;

public interface BadgeItemView extends MetadataBinder.MetadataHolder {

    ImageView getBadgeImage();

    View getRootView();

    ImageView getIconView();
    TextView getLabel();

    void hideBadge();
    void showBadge();

    /** Drops the badge state a recycled holder kept from its earlier content. */
    void resetBadge();

    View getBadgeContainer();

    BadgeView getBadgeView();

    int getCount();

    void setBadgeState(int state);

}
