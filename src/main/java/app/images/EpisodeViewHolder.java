package app.images;

import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A view holder to make accessible the views on the episode info layouts.
 */
public interface EpisodeViewHolder extends ContentViewHolder {

    /**
     *
     * @return the episode container
     */
    @Nullable
    ViewGroup getContainer();

    /**
     * Gets the subtitle view for the episode title.
     *
     * @return a {@link TextView} instance.
     */
    TextView getSubtitleView();

    /**
     * Gets the genre view for the episode title.
     *
     * @return a {@link TextView} instance.
     */
    @NonNull
    TextView getGenreView();

    /**
     * Gets the progress bar view for the episode thumbnail.
     *
     * @return a {@link ProgressBar} instance.
     */
    ProgressBar getProgressBar();
}
