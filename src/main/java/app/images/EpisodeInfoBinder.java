package app.images;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.models.EpisodeInfoModel;
import com.symerex.client.connect.core.ui.NetworkLogoBinder;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps;
import com.symerex.client.util.StringUtils;

import app.ui.RecordingLabelBinder;

import io.reactivex.rxjava3.internal.functions.Functions;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public final class EpisodeInfoBinder {

	public static final int DEFAULT_VALUE;

	public final PosterImageBinder imageHelper = new PosterImageBinder(AppManager.getAppContext());

	static {
		DEFAULT_VALUE = 0;
	}

	/**
	 * Binds the given episode in the model to the provided episode view holder.
	 *
	 * @param holder is the view holder which contains all the views.
	 * @param model  is the data model with the episode to be bind.
	 */
	public void bindEpisode(@NonNull EpisodeViewHolder holder, @NonNull EpisodeInfoModel model) {
		ContentData episode = model.getEpisode2();
		if (episode != null) {

			// Set the title
			holder.getTitleView().setText(episode.getSubtitle() + ClientUtils.getLanguageCode(episode));

			TextView genreView = holder.getGenreView();
			TextView subtitleView = holder.getSubtitleView();

			// Add the genre and parental rating
			RecordingLabelBinder.bindRecordingLabel(genreView, episode,
					new StringBuilder().append("{genre} \u2022 {parental_guidance_rating}"), false);

			String season_and_episode = TokenTranslationMaps.translate(episode, "season_and_episode");
			String title = TokenTranslationMaps.translate(episode, "title");

			StringBuilder episodeTitle = new StringBuilder();
			if (StringUtils.isNotEmpty(season_and_episode)) {
				episodeTitle.append(season_and_episode).append(" - ");
			}

			if (StringUtils.isNotEmpty(title)) {
				episodeTitle.append(title);
			}
			// The subtitle is always set, so a recycled view never keeps its earlier text.
			subtitleView.setText(episodeTitle.toString());

			// A program with no program data gets its genre and subtitle cleared, overwriting what
			// was bound above.
			if (episode.dataType == ContentData.Type.PROGRAM && episode.programData == null) {
				genreView.setText("");
				subtitleView.setText("");
			}
			ImageView poster = holder.getPosterView();
			// The container is hidden first and only shown again if neither the episode nor its
			// group supplies artwork.
			if (!imageHelper.shouldSkipImage(poster)) {
				View container = holder.getContainer();
				if (container != null) {
					container.setVisibility(View.GONE);
				}
				if (episode.isTbaProgram()) {
					// The cast works only when the poster view is a SimpleDraweeView.
					NetworkLogoBinder.showChannelLogo(episode.getChannelId(), (SimpleDraweeView) poster);
				} else if (!imageHelper.bindImage(poster, episode)
						&& !imageHelper.bindWallpaper(poster, episode)) {

					// Load the episode's group to find artwork for the poster
					com.symerex.client.connect.core.models.SeriesInfoModel.fetchSeriesById(episode.groupKey).toMaybe().
							observeOn(AndroidSchedulers.mainThread()).
							subscribeOn(Schedulers.io()).
							subscribe(group -> {
								if (!imageHelper.bindImage(poster, group)
										&& !imageHelper.bindWallpaper(poster, group)
										&& container != null) {
									container.setVisibility(View.VISIBLE);
								}
							}, throwable -> {
								if (container != null) {
									container.setVisibility(View.VISIBLE);
								}
							}, Functions.EMPTY_ACTION);
				}
			}

			// Show the resume progress
			if (!model.available && !AppManager.isMobile()) {
				// This reads the same episode again from the model, after it was checked for null
				// above.
				ContentData content = model.getEpisode2();
				ProgressBar progressBar = holder.getProgressBar();
				int[] progress = ClientUtils.getResumeProgress(content);
				int progressSeconds = progress[0];
				int totalSeconds = progress[1];

				// The resume bar is shown only when some progress exists and the user is not out
				// of home; otherwise it is hidden.
				if (progressSeconds > 0 && !ClientUtils.isUserOutOfHome()) {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setMax(totalSeconds);
					progressBar.setProgress(progressSeconds);
				} else {
					progressBar.setVisibility(View.GONE);
				}
			}

			// Apply the best text layout by calculating amount of content available in the view
			new ContentTextLayout().applyTextLayout(holder, episode);

			// Final step, show the proper logo.
			ImageView logoView = holder.getLogoView();
			NetworkLogoBinder.showNetworkLogo(logoView, NetworkLogoBinder.Companion.chooseLogoName(model.getEpisode2(), model.configId));
		}
	}
}
