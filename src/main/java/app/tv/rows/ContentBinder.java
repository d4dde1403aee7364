/*
 * Binds ContentData to view holders that expose badge, icon and metadata views, and records
 * analytics state when an item is clicked. bind loads the poster, then calls bindViews, then fills
 * the metadata text. Subclasses override bind or bindViews to add or reorder steps. bindViews
 * resets the badge, sets the icon's content description and wires two click listeners.
 * logContentClick writes the current content, navigation position and referrer fields into the
 * EventHub singleton.
 */
package app.tv.rows;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import tilelist.ContentAction;
import app.badge.ui.BadgeItemView;
import app.layout.FilterStage;
import app.layout.LayoutItem;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.log.event.payload.ContentInfo;
import com.symerex.client.connect.core.util.FrescoImage;
import com.symerex.client.rest.data.SeriesData;
import com.symerex.client.util.StringUtils;

import java.util.List;

public class ContentBinder<T extends RecyclerView.ViewHolder & BadgeItemView> {
    /**
     * Builds a LayoutItem from the filter stage and its parent stage, then copies its fields into
     * referrer info. A height of -1 keeps whatever height the stages produced.
     */
    public static void logContentClick(ContentData content, ContentAction item, FilterStage navigation, int height) {
        EventHub.getInstance().currentContent.update(content, "");

        LayoutItem info = new LayoutItem();
        if (navigation != null) {
            navigation.apply(info);
            if (navigation.parent != null) info = navigation.parent.apply(info);
        }

        if (height != -1) info.height = height;

        // For action-button content that has a button, the query comes from the button's
        // tileQuery. Otherwise it comes from the resolved item's search query, or is null when
        // there is no item.
        String queryId = ContentData.Type.ACTION_BUTTON == content.dataType && content.getActionButton() != null
                ? content.getActionButton().tileQuery : item != null ? item.getSearchQuery() : null;
        // An empty query leaves the previously stored source query unchanged.
        if (StringUtils.isNotEmpty(queryId))
            EventHub.getInstance().referrerInfo.ReferrerSourceQuery = queryId;
        EventHub.getInstance().navigationInfo.update(content, info);
        // A titled layout item means an in-app referrer, and positions are stored one-based. For
        // example, width 0 and height 2 become "1" and "3". Without a title, only the category is
        // set, to related content.
        if (StringUtils.isNotEmpty(info.title)) {
            EventHub.getInstance().referrerInfo.ReferrerCategory = ContentInfo.ReferrerCategoryType.IN_APP.getValue();
            EventHub.getInstance().referrerInfo.ReferrerSourceTitle = info.subtitle;
            EventHub.getInstance().referrerInfo.ReferrerSourceTemplateId = info.imageUrl;
            EventHub.getInstance().referrerInfo.ReferrerRowPosition = String.valueOf(info.width + 1);
            EventHub.getInstance().referrerInfo.ReferrerSourceListItemPosition = String.valueOf(info.height + 1);
        } else {
            EventHub.getInstance().referrerInfo.ReferrerCategory = ContentInfo.ReferrerCategoryType.RELATED_CONTENT.getValue();
        }
    }

    /**
     * Uses substring matching, so a category such as "home-on-now" also counts. The category must
     * not be null.
     */
    public static boolean isLiveOrResumable(String itemCategory) {
        return itemCategory.contains("on-now") || itemCategory.contains("live-now") || itemCategory.contains("resume-watching");
    }

    /**
     * Poster loading happens first, then the listeners and badge, and metadata text is written
     * last.
     */
    public void bind(final ContentData content, T _holder, final Activity act, final FilterStage filter) {
        BadgeItemView holder = (BadgeItemView) _holder;
        ImageView iconView = holder.getIconView();

        if (iconView != null) loadPoster(iconView, content);

        bindViews(content, _holder, act, filter);
        MetadataBinder.bindMetadata(content, holder);
    }

    public void bindViews(ContentData content, T _holder, final Activity act, final FilterStage filter) {
        final BadgeItemView holder = (BadgeItemView) _holder;

        // Holders are recycled, so badge state from a previous item is cleared before this item is
        // bound.
        holder.resetBadge();
        if (holder.getBadgeImage() != null) {
            holder.hideBadge();
        }

        View iconView = holder.getIconView();
        if (iconView != null) {
            // The id is used as the content description only while voice-over announcements are
            // off. Individual recordings use the recording's program id, series recordings use the
            // group key, and everything else uses the content id.
            if (!AppManager.mainController.getVoiceOver().isAnnounceEnabled()) {
                String contentDescription = content.contentId;
                if (content.dataType.equals(ContentData.Type.INDIVIDUAL_RECORDING)) contentDescription = content.recording.program_id;
                else if (content.dataType.equals(ContentData.Type.SERIES_RECORDING)) contentDescription = content.groupKey;
                iconView.setContentDescription(contentDescription);
            }
        }

        View rootView = holder.getRootView();
        if (rootView != null) {
            // The root view and the badge container get separate listeners. The root uses
            // ItemClickHandler and the container uses RowClickListener, and both receive this
            // binder.
            rootView.setOnClickListener(new ItemClickHandler(
                    this, filter, content, holder, act));
        }

        bindClickListener(act, content, holder, filter);
    }

    /**
     * Individual recordings with the "tv" genre take the series thumbnail id and its first listed
     * format. When there is no series data, the id falls back to the subheading and the format to
     * PNG. All other content lets the builder read image data from the content itself. Image type
     * 2 is used in both branches.
     */
    public void loadPoster(ImageView image, ContentData content) {
        if (ContentData.Type.INDIVIDUAL_RECORDING == content.dataType && content.getGenres().contains("tv")) {
            final SeriesData seriesData = content.seriesData;
            String id = seriesData != null ? seriesData.thumbnail_id : content.subheading;
            List<String> formats = seriesData != null ? seriesData.thumbnail_formats : null;
            FrescoImage.Builder builder = new FrescoImage.Builder(image);
            String imageFormat = StringUtils.hasItems(formats) ? formats.get(0) : "PNG";
            builder.imageId = id;
            builder.format = imageFormat;
            builder.setImageType(2);
            builder.apply();
        } else {
            FrescoImage.Builder builder = new FrescoImage.Builder(image);
            builder.setFromContent(content);
            builder.setImageType(2);
            builder.apply();
        }
    }

    /**
     * Binds the click listener of the holder's badge container.
     * @param act Current Activity.
     * @param content Current Content Data.
     * @param holder The recycler view holder for this module.
     * @param filter Filter stage related to current navigation.
     */
    public final void bindClickListener(final Activity act, final ContentData content, BadgeItemView holder, final FilterStage filter) {
        // When the holder has no badge container, no listener is set.
        View clickable = holder.getBadgeContainer();
        if (clickable != null) clickable.setOnClickListener(new RowClickListener(this, filter, content, holder, act));
    }
}
