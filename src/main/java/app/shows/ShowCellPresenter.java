/*
 * Presents show posters in a grid. Opening a tile first records navigation, current content and
 * referrer details in EventHub, then delegates to the base adapter. Each cell loads a poster
 * through FrescoImage and shows the text title only while the poster is loading. The base class's
 * separate title and thumbnail binding does nothing here, because bindExtraViews does both.
 */
package app.shows;

import android.graphics.drawable.Animatable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.log.event.payload.ContentInfo;
import com.symerex.client.connect.core.util.FrescoImage;
import com.symerex.client.connect.core.util.ImageLoadListener;
import com.symerex.client.connect.mobile.ContentAdapter;

import java.util.List;

public final class ShowCellPresenter extends ContentAdapter
{
    public ShowCellPresenter(FragmentActivity activity, List<ContentData> items) {
        super(activity, R.layout.shows_cell, items);
        this.showProgress = false;
        this.useAreaClicks = false;
    }

    @Override
    public final void openContent(final int position, ContentData content) {
        // Content that is null or has no contentId is ignored, with no analytics update and no
        // navigation.
        if (content != null && content.contentId != null) {
            EventHub.getInstance().navigationInfo.updateTileInfo(position, "vod show", content.title);
            EventHub.getInstance().currentContent.update(content, "");
            EventHub.getInstance().referrerInfo.ReferrerCategory = ContentInfo.ReferrerCategoryType.IN_APP.getValue();
            EventHub.getInstance().referrerInfo.ReferrerSourceTitle = ContentInfo.ReferrerCategoryType.BROWSE_SHOWS.getValue();
            // The row position is always "0", because the grid is reported as a single row.
            EventHub.getInstance().referrerInfo.ReferrerRowPosition = "0";
            EventHub.getInstance().referrerInfo.ReferrerSourceTemplateId = "poster_grid";
            // The list position is reported 1-based: the tile at position 0 is sent as "1".
            EventHub.getInstance().referrerInfo.ReferrerSourceListItemPosition = String.valueOf(position+1);
            // Delegates only after every EventHub field above has been set.
            super.openContent(position, content);
        }
    }

    @Override
    public final void bindDescription(TextView descriptionView, ContentData content) {
        // Only series get a description, and it shows the title.
        if (descriptionView != null && content.dataType == ContentData.Type.SERIES) {
            descriptionView.setText(content.title);
        }

    }

    @Override
    public final void bindExtraViews(ContentData content, ImageView imageView, TextView titleView, View extraView) {
        // The extra view is hidden in every cell.
        extraView.setVisibility(View.GONE);
        FrescoImage.Builder builder = new FrescoImage.Builder(imageView);
        builder.setContent(content, "poster", false);
        builder.setIntegerDimensions(R.integer.shows_image_width, R.integer.shows_image_height);
        // Also set the poster aspect, so the image is sized as a poster within the integer
        // dimensions above.
        builder.aspect = FrescoImage.ImageAspect.POSTER;
        builder.listener = new ImageLoadListener() {
            @Override
            public final void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                // Once the final poster is shown, the text title is hidden.
                titleView.setVisibility(View.GONE);
            }

            // Show the text title while the poster is still loading.
            @Override
            public final void onSubmit(String id, Object callerContext) {
                bindFirstLine(titleView, content);
            }
        };
        builder.apply();
    }

    @Override
    public final void bindTitle(TextView titleView, ContentData content) {
    }

    @Override
    public final void bindThumb(ImageView imageView, ContentData content) {
    }
}
