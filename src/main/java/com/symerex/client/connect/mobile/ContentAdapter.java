package com.symerex.client.connect.mobile;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.presenters.BadgeView;
import com.symerex.client.connect.core.presenters.BadgePresenter;
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOptionsClickListener;
import app.deeplink.DeepLinkUrls;
import app.ui.LimitedListAdapter;
import app.recents.RecentsRepository;

import java.util.List;

/**
 * List adapter that binds {@linkplain ContentData} items to cell views.
 */
public class ContentAdapter extends LimitedListAdapter<ContentData> {

    /**
     * Position 0 gets special handling in getView when the list has scrolled far past it.
     */
    public static final int FIRST_INDEX = 0;
    public final RecentsRepository progressStore;
    public final int layoutResId;
    /**
     * Unlike showBadge, this can be switched off after construction; cells inflated while it was
     * false keep a null progress bar.
     */
    public boolean showProgress = true;
    public final boolean showBadge = true;

    /**
     * When true, clicks are handled on the text and thumbnail areas of a cell; when false, the
     * whole cell is clickable. Both lead to
     * {@link ContentAdapter#openContent(int, ContentData)}.
     */
    public boolean useAreaClicks = true;

    /**
     * Constructor for this adapter, fetches the {@linkplain ProgressStore} used for updating the content progress view,
     * and initializes all variables needed for this view
     *
     * @param context      Context the cells are created in.
     * @param layoutResId  Int resource id whose value references a layout file
     * @param list         List of data that will match the type of {@link ContentData}
     */
    public ContentAdapter(final androidx.fragment.app.FragmentActivity context, final int layoutResId, final List list) {
        // The same list is handed to the base adapter and kept in items, so changes to it show in
        // both.
        super(context, list);
        this.progressStore = AppManager.component.getProfileRepository();
        this.layoutResId = layoutResId;
        this.items = list;
    }

    /**
     * This method is called by adapter when it needs a view for an index
     * @param position Index of the view to display from.
     * @param convertView View to display, if this is null we inflate one.
     * @param parent Parent view, used if we need to load a view.
     * @return The view for this position, or existing convertView if it has not changed.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is returned unchanged for a stale first position or a position out of range.
        if(position == FIRST_INDEX && ((AbsListView) parent).getFirstVisiblePosition() > 10 && convertView != null ||
                position >= getCount()) {
            return convertView;
        }

        View itemView = convertView;
        final TextView titleView;
        final TextView descView;
        final BadgeView badgeView;
        final ImageView thumbView;
        final ProgressBar progressBarView;
        final ImageView subMenuView;
        final View textArea;
        final View thumbArea;

        if (convertView == null) {
            // inflate a new cell and keep its views in a holder
            final LayoutInflater inflater = LayoutInflater.from(this.context);
            // Inflating with a null parent means the root layout params of the cell layout are not
            // applied.
            itemView = inflater.inflate(layoutResId, null);

            titleView = itemView.findViewById(R.id.cell_txt_title);
            descView = itemView.findViewById(R.id.cell_txt_desc);

            progressBarView = showProgress ? itemView.findViewById(R.id.mkt_cell_progress) : null;
            badgeView = showBadge ? itemView.findViewById(R.id.badge_view) : null;

            thumbView = itemView.findViewById(R.id.cell_thumb);
            textArea = itemView.findViewById(R.id.cell_area_txt);
            subMenuView = itemView.findViewById(R.id.cell_sub_menu);

            thumbArea = itemView.findViewById(R.id.cell_area_thumb);

            // The holder is tagged under content_view and read back from that key when a view is
            // recycled; a convertView made elsewhere without this tag would fail there.
            itemView.setTag(R.id.content_view, new ViewHolder(
                    titleView, descView, thumbView, progressBarView, textArea, badgeView, itemView.findViewById(R.id.cell_icon_play),
                    subMenuView, thumbArea));

        } else {
            // reusing a convertView: use the holder stored on it
            final ViewHolder viewHolder = (ViewHolder) convertView.getTag(R.id.content_view);
            titleView = viewHolder.titleView;
            descView = viewHolder.descView;
            progressBarView = viewHolder.progressBar;
            badgeView = viewHolder.badgeView;
            thumbView = viewHolder.thumbView;
            textArea = viewHolder.textArea;
            subMenuView = viewHolder.subMenuView;
            thumbArea = viewHolder.thumbArea;
        }

        // get item for this position
        final ContentData item = (ContentData) getItem(position);
        if (item == null) {
            // no item for this position
            return itemView;
        }

        // Cells whose layout has a sub menu hide the text area entirely.
        if (subMenuView != null) {
            textArea.setVisibility(View.GONE);
        }

        // show progress
        if (showProgress && progressStore != null && progressBarView != null) {
            if (item.dataType == ContentData.Type.SERIES) {
                progressBarView.setVisibility(View.GONE);
            } else {
                // sortOrder is used as the duration here, so the bar is only meaningful when it
                // holds the item's length.
                final double duration = item.sortOrder;
                try {
                    final double p = progressStore.getPosition(item.contentId);
                    // The bar shows only for a started, unfinished item. For example, position 30
                    // in a duration of 120 gives 30 * 100 / 120 = 25 percent.
                    if (p > 0 && duration > p) {
                        progressBarView.setProgress(Double.valueOf(p * 100d / duration).intValue());
                        progressBarView.setMax(100);
                        progressBarView.setVisibility(View.VISIBLE);
                    } else {
                        progressBarView.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    progressBarView.setVisibility(View.GONE);
                }
            }
        }

        // Badges apply only to items that carry VOD data.
        if(badgeView != null && showBadge && item.vodData != null) {
            BadgePresenter.BadgeUpdater.applyBadgeState(item, badgeView);
        }

        // Listeners are set again on every bind so a recycled view never keeps the position or
        // item of the row it showed before.
        if (useAreaClicks) {
            if (textArea != null) {
                textArea.setTag(position);
                textArea.setOnClickListener(new SeriesOptionsClickListener(this, 2));
            }

            // thumbArea is used without a null check in both click modes, so every layout must
            // contain cell_area_thumb.
            thumbArea.setTag(position);
            thumbArea.setOnClickListener(v -> {
                onItemSelected(position, item);
                openContent(position, item);
            });
        } else {
            itemView.setTag(R.id.content_pos, position);
            itemView.setOnClickListener(v -> {
                onItemSelected(position, item);
                openContent(position, item);
            });
        }

        // set the cell data
        bindTitle(titleView, item);
        bindDescription(descView, item);
        bindThumb(thumbView, item);
        List<String> metadataLines = item.buildMetadataLines();
        if(!metadataLines.isEmpty()){
            // The first metadata line doubles as the accessibility description of the thumbnail
            // area; with no lines, a recycled view keeps its old description.
            thumbArea.setContentDescription(metadataLines.get(0));
        }

        // Subclasses must override bindExtraViews and the bindTitle, bindDescription and bindThumb
        // hooks, because the base versions throw.
        bindExtraViews(item, thumbView, titleView, textArea);

        return itemView;
    }

    /**
     * Callback when an item has been selected by user
     *
     * @param index index of item
     * @param item The item that has been selected
     */
    public void onItemSelected(int index, ContentData item) {
    }

    /**
     * Opens the given item.
     * @param position The position of the item
     * @param item the entire content data
     */
    public void openContent(final int position, final ContentData item) {
        DeepLinkUrls.navigateToContent((Activity) context, item, null);
    }

    public void bindExtraViews(final ContentData item, final ImageView thumbView, final TextView titleView, final View textArea) {
        throw null;
    }

    /**
     * Method used to set title text
     * @param titleView TextView widget reference
     * @param item Content object
     */
    public void bindTitle(final TextView titleView, final ContentData item) {
        throw null;
    }

    /**
     * Method used to set description text
     * @param descView TextView widget reference
     * @param item Content object
     */
    public void bindDescription(final TextView descView, final ContentData item) {
        throw null;
    }

    /**
     * Method used to set thumbnail image background
     * @param data ImageView widget reference
     * @param item Content object
     */
    public void bindThumb(final ImageView data, final ContentData item) {
        throw null;
    }

    /**
     * An empty metadata list clears the text but leaves the visibility unchanged.
     */
    public static void bindFirstLine(TextView descView, ContentData contentData){
        List<String> metadataLines = contentData.buildMetadataLines();
        if(metadataLines.isEmpty()){
            descView.setText("");
        } else {
            descView.setText(metadataLines.get(0));
            descView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are positions, so they are not stable across changes to the list.
        return position;
    }

    /**
     * Class used to access the views within our item's view layout. After we inflate a view
     * we store them in this data structure so we can
     * quickly access the views after inflation.
     */
    public static final class ViewHolder {
        public final TextView titleView;
        public final TextView descView;
        public final ImageView thumbView;
        public final ProgressBar progressBar;
        public final View textArea;
        public final BadgeView badgeView;
        public final ImageView subMenuView;
        public final View thumbArea;

        /**
         * playIcon is accepted but not stored.
         */
        public ViewHolder(final TextView titleView, final TextView descView, final ImageView thumbView,
                          final ProgressBar progressBar, final View textArea,
                          final BadgeView badgeView, final ImageView playIcon,
                          final ImageView subMenuView, final View thumbArea) {
            this.titleView = titleView;
            this.descView = descView;
            this.thumbView = thumbView;
            this.progressBar = progressBar;
            this.textArea = textArea;
            this.badgeView = badgeView;
            this.subMenuView = subMenuView;
            this.thumbArea = thumbArea;
        }
    }

}
