package app.images;

import android.widget.TextView;

/**
 * A view holder to make accessible the views on the upcoming recording layouts.
 */
public interface RecordingViewHolder extends ContentViewHolder {

    /**
     * Gets the view for the generic info: language suffix, program genre,
     * parental rating and upcoming time.
     *
     * @return a {@link TextView} instance.
     */
    TextView getDetailsView();

}
