package ui.actions;

import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * Views of the movie actions area; the header holds the images and the resume progress bar.
 */
public final class ActionsViews {
    public final Header header;

    public ActionsViews(Header header) {
        this.header = header;
    }

    public static final class Header {
        public final ImageView primaryImageView;
        public final ImageView secondaryImageView;
        public final ProgressBar progressBar;

        public Header(ImageView primaryImageView, ImageView secondaryImageView, ProgressBar progressBar) {
            this.primaryImageView = primaryImageView;
            this.secondaryImageView = secondaryImageView;
            this.progressBar = progressBar;
        }
    }
}
