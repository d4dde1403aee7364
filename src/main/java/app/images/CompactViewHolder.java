package app.images;

import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A view holder to make accessible the views on the card layout.
 */
public interface CompactViewHolder extends ContentViewHolder {

    /**
     * Gets the information view.
     *
     * @return a {@link TextView} instance.
     */
    TextView getInfoView();

    /**
     * Gets the progress bar view for the card's thumbnail.
     *
     * @return a {@link ProgressBar} instance.
     */
    ProgressBar getProgressBar();

    /**
     * Gets the card container view
     *
     * @return a {@link ViewGroup} instance
     */
    ViewGroup getContainer();
}
