package app.images;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.models.SeriesRecordingModel;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.ui.NetworkLogoBinder;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.connect.core.util.metadata.MetadataTemplate;
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps;
import com.symerex.client.util.StringUtils;

/**
 * A component that provides a mechanism to bind a Upcoming onto the
 * view hierarchy made available through a {@link RecordingViewHolder}.
 */
public final class UpcomingBinder {

    public final PosterImageBinder imageHelper = new PosterImageBinder(AppManager.getAppContext());

    /**
     * Binds the given series recording object to the provided view holder.
     *
     * @param holder the view holder containing all the views of a Upcoming.
     * @param item   the Upcoming that will be bind in the view holder.
     */
    public void bindUpcoming(@NonNull RecordingViewHolder holder, @NonNull SeriesRecordingModel item) {
        final ContentData content = item.content;

        // Get the title and language code
        TextView title = holder.getTitleView();
        // The title view is marked nullable in ContentViewHolder, yet it is used here without a
        // check.
        title.setText(content.title + ClientUtils.getLanguageCode(content));

        // Insert the details and add/remove the recording icon
        ContentData program = item.content;
        TextView details = holder.getDetailsView();
        StringBuilder text = new StringBuilder();
        // Add the language suffix
        text.append(ClientUtils.getLanguageSuffix(program));
        // Add the genre and rating metadata
        String genreString = MetadataTemplate.format(program, "{genre} \u2022 {parental_guidance_rating}");
        text.append(genreString);
        ContentData earliestRecording = item.lastEpisode;
        if (earliestRecording != null) {
            String upcomingTimeString = TokenTranslationMaps.translate(earliestRecording, "upcoming_time");
            if (StringUtils.isNotEmpty(upcomingTimeString)) {
                // The separator is added only when genre or rating text came before it, so the
                // details never start with a bullet.
                if (StringUtils.isNotEmpty(text.toString())) {
                    text.append(" \u2022 ");
                }
                text.append(upcomingTimeString);
            }
        }
        if (StringUtils.isNotEmpty(text.toString())) {
            details.setVisibility(View.VISIBLE);
            details.setText(text.toString());
        } else {
            details.setVisibility(View.GONE);
        }
        // Add or remove the recording icon
        String groupKey = program.groupKey;
        // Upcoming episode recordings are only queried when the series itself isn't recorded
        boolean isSeriesRecorded = RecordingUtils.isSeriesRecordedOnChannel(groupKey, null);
        boolean recorded = isSeriesRecorded || StringUtils.hasElements(RecordingUtils.getUpcomingEpisodeRecordings(groupKey));
        // The icon_recording drawable marks a recorded series; icon_recorded marks a series with
        // only some upcoming episodes recorded.
        int recordingResId = isSeriesRecorded ? R.drawable.icon_recording : R.drawable.icon_recorded;
        // -1 is the "no icon" marker, used to clear the compound drawables below.
        int drawableId = recorded ? recordingResId : -1;
        if (drawableId != -1) {
            details.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableId, 0);

            Resources resources = details.getContext().getResources();
            int padding = (int) resources.getDimension(R.dimen.general_info_textview_padding);
            details.setCompoundDrawablePadding(padding);
        } else {
            details.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        ImageView poster = holder.getPosterView();
        if (!imageHelper.shouldSkipImage(poster)) {
            // Unlike the episode binder, the wallpaper is tried before the image, and the
            // thumbnail poster is the last fallback.
            if (!imageHelper.bindWallpaper(poster, content) && !imageHelper.bindImage(poster, content)) {
                imageHelper.bindPoster(holder.getThumbnailView(), content);
            }
        }

        // Process text layout for any empty view.
        new ContentTextLayout().applyTextLayout(holder, content);

        ImageView imageView = holder.getLogoView();
        ContentData program2 = item.content;
        // The series title is passed where the episode binder passes the model's config id.
        NetworkLogoBinder.showNetworkLogo(imageView, NetworkLogoBinder.Companion.chooseLogoName(program2, item.seriesTitle));
    }
}
