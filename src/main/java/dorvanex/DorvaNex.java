/*
 * Fills an options overlay with two lists of content items, one for entries the user is subscribed
 * to and one for entries that need a subscription. Subclasses decide how each ContentData becomes
 * a PresenterItem through createItem, and bind calls it once per entry while building a vertical
 * RecyclerView adapter for each list. Holder looks up the overlay's views once from an inflated
 * layout and is passed to bind, which sets their visibility, text and accessibility descriptions.
 * The subscribed flag and both item lists stay on the instance after each bind.
 */
package dorvanex;

import modules.ModuleAdapter;
import modules.PresenterItem;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.localization.LocalizedStrings;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.ui.FullyExpandedRecyclerView;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.util.StringUtils;

import java.util.ArrayList;

import app.connect.component.ConnectComponentImpl;

public abstract class DorvaNex {
    public ArrayList<PresenterItem> subscribedItems;
    public ArrayList<PresenterItem> unsubscribedItems;
    public boolean subscribed;

    /**
     * Called by bind once per entry of either list, in list order; each result becomes one row of
     * that list's adapter.
     */
    public abstract PresenterItem createItem(ContentData data);

    public final void bind(ArrayList<ContentData> subscribedList, ArrayList<ContentData> unsubscribedList, Holder holder, Activity activity) {
        ConnectComponentImpl appDependencies = (ConnectComponentImpl) AppManager.appDependencies;
        LocalizedStrings strings = appDependencies.getNetworkConfig();
        // The subtitle text is set even when the unsubscribed section ends up hidden below.
        String subHeader = strings.getResolvedString(R.string.subscription_required_subtitle);
        holder.unsubscribedSubtitle.setText(subHeader);

        // Here subscribed means the unsubscribed section may show: it is true only when the
        // setting allows unsubscribed content and there are unsubscribed entries.
        subscribed = ClientUtils.getShowUnsubscribedContent() && StringUtils.isNotEmpty(unsubscribedList);

        // With no subscribed entries the flag is forced true, so the unsubscribed section then
        // shows whenever it has entries, whatever the setting says.
        if (StringUtils.isEmpty(subscribedList)) {
            subscribed = true;
            holder.subscribedTitle.setVisibility(View.GONE);
            holder.subscribedList.setVisibility(View.GONE);
        } else {
            // Example: with the setting off, three subscribed and two unsubscribed entries give
            // subscribed false, so the three rows show without a heading and the unsubscribed
            // section is hidden; with the setting on, both headings show.
            holder.subscribedTitle.setVisibility(subscribed ? View.VISIBLE : View.GONE);
            if (subscribed) {
                holder.subscribedTitle.setContentDescription(String.format("%s %s",
                        holder.subscribedTitle.getText(),
                        strings.getResolvedString(R.string.accessibility_heading)));
            }

            holder.subscribedList.setVisibility(View.VISIBLE);
            holder.subscribedList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
            // A new list is built on each bind; when a section is hidden, its item list keeps
            // whatever an earlier bind left there.
            subscribedItems = new ArrayList<>();
            for (final ContentData item : subscribedList) {
                subscribedItems.add(createItem(item));
            }
            holder.subscribedList.setAdapter(new ModuleAdapter<>(subscribedItems, activity));
        }

        // Hidden when there are no entries or when the flag above is false; the container is
        // hidden along with the title, subtitle and list.
        if (StringUtils.isEmpty(unsubscribedList) || !subscribed) {
            holder.unsubscribedTitle.setVisibility(View.GONE);
            holder.unsubscribedSubtitle.setVisibility(View.GONE);
            holder.unsubscribedList.setVisibility(View.GONE);
            holder.unsubscribedContainer.setVisibility(View.GONE);
        } else {
            holder.unsubscribedList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
            unsubscribedItems = new ArrayList<>();
            for (final ContentData item : unsubscribedList) {
                unsubscribedItems.add(createItem(item));
            }
            holder.unsubscribedList.setAdapter(new ModuleAdapter<>(unsubscribedItems, activity));

            holder.unsubscribedTitle.setVisibility(View.VISIBLE);
            holder.unsubscribedSubtitle.setVisibility(View.VISIBLE);
            holder.unsubscribedList.setVisibility(View.VISIBLE);
            holder.unsubscribedContainer.setVisibility(View.VISIBLE);

            // Screen readers get the title, the subtitle and the heading label read as one
            // description on the title container.
            String unsubscribedAccessibility = String.format("%s %s %s",
                    holder.unsubscribedTitle.getText(),
                    holder.unsubscribedSubtitle.getText(),
                    strings.getResolvedString(R.string.accessibility_heading));
            holder.unsubscribedTitleContainer.setContentDescription(unsubscribedAccessibility);
        }
    }

    /**
     * Looks up each overlay view by id from the given root; the casts assume the layout uses those
     * widget types for those ids.
     */
    public static final class Holder {
        public final View listLayout;
        public final TextView subscribedTitle;
        public final TextView unsubscribedTitle;
        public final TextView unsubscribedSubtitle;
        public final LinearLayout unsubscribedTitleContainer;
        public final FullyExpandedRecyclerView subscribedList;
        public final FullyExpandedRecyclerView unsubscribedList;
        public final LinearLayout unsubscribedContainer;
        public final ImageButton closeButton;
        public final View optionsSpinner;

        public Holder(View view) {
            listLayout = view.findViewById(R.id.playback_overlay_list_layout);
            subscribedTitle = (TextView) view.findViewById(R.id.playback_overlay_subscribed_title);
            unsubscribedTitle = (TextView) view.findViewById(R.id.playback_overlay_unsubscribed_title);
            unsubscribedSubtitle = (TextView) view.findViewById(R.id.playback_overlay_unsubscribed_subtitle);
            unsubscribedTitleContainer = (LinearLayout) view.findViewById(R.id.options_overlay_unsubscribed_title_container);
            subscribedList = (FullyExpandedRecyclerView) view.findViewById(R.id.playback_overlay_list_subscribed);
            unsubscribedList = (FullyExpandedRecyclerView) view.findViewById(R.id.playback_overlay_list_unsubscribed);
            LinearLayout subscribedContainer = (LinearLayout) view.findViewById(R.id.subscribed_container);
            unsubscribedContainer = (LinearLayout) view.findViewById(R.id.unsubscribed_container);
            closeButton = (ImageButton) view.findViewById(R.id.playback_overlay_btn_close);
            optionsSpinner = view.findViewById(R.id.options_spinner);
        }
    }
}
