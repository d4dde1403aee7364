/*
 * Handles clicks on an item's badge container. It logs the click, then takes one of three routes.
 * Live, on-now or resume items outside a full_bleed layout go straight to playback. Items in a
 * button_horizontal layout open a sub-navigation page built from the content's action button.
 * Everything else navigates to the content, using a network logo name chosen for it.
 */
package app.tv.rows;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import tilelist.ContentAction;
import app.badge.ui.BadgeItemView;
import app.deeplink.DeepLinkUrls;
import app.layout.FilterStage;
import tile.ActionButtonTile;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.ui.NetworkLogoBinder;
import com.symerex.client.connect.mobile.playback.MobileZaldaFen;

public final class RowClickListener implements View.OnClickListener {
    public final ContentBinder binder;
    public final FilterStage navigation;
    public final ContentData content;
    public final BadgeItemView holder;
    public final Activity activity;

    public RowClickListener(ContentBinder binder, FilterStage navigation, ContentData content, BadgeItemView holder, Activity activity) {
        this.binder = binder;
        this.navigation = navigation;
        this.content = content;
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The item is resolved from the filter stage at click time and is null when there is no
        // stage.
        ContentAction item = navigation != null ? navigation.resolve() : null;
        // The holder's count is passed as the height. A count of -1 keeps the height that comes
        // from the filter stages.
        ContentBinder.logContentClick(content, item, navigation, holder.getCount());
        // The return skips navigation, so playback is the only action for these items.
        if (item != null && ContentBinder.isLiveOrResumable(item.category) && !"full_bleed".equals(item.layout)) {
            MobileZaldaFen.resolvePlayback(activity, content, null, true);
            return;
        }
        if (item != null && "button_horizontal".equals(item.layout)) {
            ActionButtonTile button = content.getActionButton();
            // The button's name, query, template and search ref types travel as extras to the
            // sub-navigation page.
            Intent launchIntent = new Intent();
            launchIntent.putExtra("sub_navigation_page_title", button.name);
            launchIntent.putExtra("sub_navigation_page_source_query", button.tileQuery);
            launchIntent.putExtra("sub_navigation_page_item_template", button.template);
            launchIntent.putExtra("sub_navigation_page_search_ref_types", button.searchRefTypes);
            // The deep link points to the sub-navigation child page path with isDeepLink=false,
            // and carries the clear-top flag along with the extras intent.
            androidx.appcompat.widget.j_2.openDeepLink(activity,
                    DeepLinkUrls.baseUrl() + DeepLinkUrls.appContext.getString(R.string.path_sub_navigation_child_page)
                            + "?" + "isDeepLink=false",
                    new int[]{Intent.FLAG_ACTIVITY_CLEAR_TOP}, 0, launchIntent);
        } else {
            // Without a resolved item there is no network key, and the logo name is chosen from
            // the content alone.
            String key = item != null ? item.networkName : null;
            String networkName = NetworkLogoBinder.Companion.chooseLogoName(content, key);
            DeepLinkUrls.navigateToContent(activity, content, networkName);
        }
    }
}
