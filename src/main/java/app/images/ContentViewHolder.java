package app.images;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Contract to provide access to the view hierarchy of a content component.
 */
public interface ContentViewHolder {

    /**
     * @return the root view.
     */
    @NonNull
    public View getRootView();

    /**
     * @return the view used to display the content's title/name
     */
    @Nullable
    public TextView getTitleView();

    /**
     * @return the view used to display the cast names information
     */
    @Nullable
    public TextView getCastView();

    /**
     * @return the view used to display the description information
     */
    @Nullable
    public TextView getDescriptionView();

    /**
     * @return the view used to display the info label
     */
    @Nullable
    public TextView getBadgeView();

    /**
     * @return the poster ImageView of the component
     */
    @Nullable
    public ImageView getPosterView();

    /**
     * @return the ImageView represented by the poster thumbnail (if available in the component)
     */
    @Nullable
    ImageView getThumbnailView();

    /**
     * @return the network logo view
     */
    @Nullable
    public ImageView getLogoView();
}
