/*
 * Presents movie posters in a grid, with the genres as the description line. Each cell hides its
 * label and loads a poster image at fixed dimensions. The cell's text shows the first line while
 * the image is loading and is hidden once the final image is set. Selecting a tile and opening
 * content both write tile and referrer details to EventHub. Selection reports the source as the
 * Browse All view, while opening reports it as browse movies. Opening also updates the current
 * content before handing off to the base adapter. Items with no content id are never opened.
 */
package movies;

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
import com.facebook.drawee.controller.BaseControllerListener;
import com.symerex.client.connect.mobile.ContentAdapter;
import com.symerex.client.util.StringUtils;

import java.util.List;

/**
 *  Grid adapter for movie posters
 */
public final class MoviePosterPresenter extends ContentAdapter
{
    public MoviePosterPresenter(FragmentActivity activity, List items)
    {
        // Every cell uses the movies layout; the progress indicator and area clicks are turned
        // off.
        super(activity, R.layout.movies_cell, items);
        showProgress = false;
        useAreaClicks = false;
    }

    @Override
    public final void bindExtraViews(ContentData c, ImageView thumb, final TextView textView, View thumbLabel)
    {
        // The thumb label is always hidden for posters.
        thumbLabel.setVisibility(View.GONE);

        FrescoImage.Builder builder = new FrescoImage.Builder(thumb);
        builder.setContent(c, "poster", false);
        // Width and height come from integer resources, and the aspect is set to poster.
        builder.setIntegerDimensions(R.integer.movies_image_width, R.integer.movies_image_height);
        builder.aspect = FrescoImage.ImageAspect.POSTER;
        builder.listener = new BaseControllerListener<Object>() {
                    @Override
                    public void onSubmit(String id, Object caller)
                    {
                        // While the image request is pending, the text view shows the first line
                        // of the content as a placeholder.
                        bindFirstLine(textView, c);
                    }

                    @Override
                    public void onFinalImageSet(String id, Object caller, Animatable anim)
                    {
                        // Once the final image is set, the text is hidden so only the poster
                        // remains.
                        textView.setVisibility(View.GONE);
                    }
                };
        builder.apply();
    }

    @Override
    public final void bindDescription(TextView textView, ContentData c)
    {
        // Some cells may not have a description view, so nothing is bound in that case.
        if (textView == null)
            return;
        final List<String> genres = c.genres;
        // Genres are joined with a comma and a space, so ["Drama", "Comedy"] becomes "Drama,
        // Comedy"; no genres gives an empty string.
        textView.setText(StringUtils.hasItems(genres) ? StringUtils.join(genres, ", ") : "");
    }

    /**
     * Left empty, so the base adapter sets no title or thumb; the image is loaded in
     * bindExtraViews instead.
     */
    @Override
    public final void bindTitle(TextView textView, ContentData c)
    {}

    @Override
    public final void bindThumb(ImageView image, ContentData c)
    {}

    @Override
    public final void onItemSelected(int position, ContentData contentData)
    {
        EventHub.getInstance().navigationInfo.updateTileInfo(position, "vod movie", contentData.title);
        EventHub.getInstance().referrerInfo.ReferrerCategory = ContentInfo.ReferrerCategoryType.IN_APP.getValue();
        EventHub.getInstance().referrerInfo.ReferrerSourceTitle = "No Module (Browse All)";
        EventHub.getInstance().referrerInfo.ReferrerRowPosition = "0";
        EventHub.getInstance().referrerInfo.ReferrerSourceTemplateId = "poster_grid";
        // The referrer list position is 1-based, so position 0 is reported as "1".
        EventHub.getInstance().referrerInfo.ReferrerSourceListItemPosition = String.valueOf(position + 1);
    }

    @Override
    public final void openContent(int index, ContentData data)
    {
        // Null content or content without an id does nothing, with no analytics update and no
        // navigation.
        if (data != null && data.contentId != null)
        {
            EventHub.getInstance().currentContent.update(data, "");
            EventHub.getInstance().navigationInfo.updateTileInfo(index, "vod movie", data.title);
            EventHub.getInstance().referrerInfo.ReferrerCategory = ContentInfo.ReferrerCategoryType.IN_APP.getValue();
            // Opening reports the browse movies category as source title, whereas selection
            // reported the Browse All module.
            EventHub.getInstance().referrerInfo.ReferrerSourceTitle = ContentInfo.ReferrerCategoryType.BROWSE_MOVIES.getValue();
            EventHub.getInstance().referrerInfo.ReferrerRowPosition = "0";
            EventHub.getInstance().referrerInfo.ReferrerSourceTemplateId = "poster_grid";
            EventHub.getInstance().referrerInfo.ReferrerSourceListItemPosition = String.valueOf(index + 1);
            super.openContent(index, data);
        }
    }
}
