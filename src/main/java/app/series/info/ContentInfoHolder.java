package app.series.info;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fortcollins.tv.platform.R;

import app.ui.content.DetailViews;

/**
 *  Flat container for the views of the content metadata overlay
 */

final public class ContentInfoHolder implements DetailViews {

    // Layout holding all of the textual content information fields
    public final LinearLayout contentInfoLayout;
    // Main title.
    public final TextView titleText;
    // Contains category information for the current content item.
    public final TextView categoryInfoText;
    // Main description body of the content item
    public final TextView descriptionText;
    // Header label of the director field
    public final TextView directorHeaderText;
    // Director name of the item
    public final TextView directorText;
    // List of the cast of the content item
    public final TextView castText;
    // Layout for the list of the cast
    public final LinearLayout castLayout;
    // Title of the episode
    public final TextView episodeTitleText;
    // Network logo, if present.
    public final ImageView networkLogo;

    /**
     * Views are looked up once from the parent; any id missing from the inflated layout leaves
     * that field null.
     */
    public ContentInfoHolder(View parent) {
        this.contentInfoLayout = (LinearLayout) parent.findViewById(R.id.content_info_layout);
        this.titleText = (TextView) parent.findViewById(R.id.content_title_text);
        this.categoryInfoText = (TextView) parent.findViewById(R.id.content_category_info_text);
        this.descriptionText = (TextView) parent.findViewById(R.id.content_description_text);
        this.directorHeaderText = (TextView) parent.findViewById(R.id.content_director_header);
        this.directorText = (TextView) parent.findViewById(R.id.content_director_text);
        this.castLayout = (LinearLayout) parent.findViewById(R.id.content_cast);
        this.castText = (TextView) parent.findViewById(R.id.content_cast_text);
        this.episodeTitleText = (TextView) parent.findViewById(R.id.content_episode_title_text);
        this.networkLogo = (ImageView) parent.findViewById(R.id.img_network_logo);
    }

    /**
     * The DetailViews getters map onto these fields by position, not by name: title view is the
     * category text, detail view is the main title, button bar is the cast layout.
     */
    @Override
    public TextView getTitleView() {
        return categoryInfoText;
    }

    @Override
    public LinearLayout getButtonBar() {
        return castLayout;
    }

    @Override
    public TextView getMessageView() {
        return episodeTitleText;
    }

    @Override
    public TextView getDetailView() {
        return titleText;
    }

    /**
     * Footer is the description, icon is the network logo, action view is the cast text.
     */
    @Override
    public TextView getFooterView() {
        return descriptionText;
    }

    @Override
    public ImageView getIconView() {
        return networkLogo;
    }

    @Override
    public TextView getActionView() {
        return castText;
    }

    /**
     * Hint and caption return the director header and director name, in that order.
     */
    @Override
    public TextView getHintView() {
        return directorHeaderText;
    }

    @Override
    public TextView getCaptionView() {
        return directorText;
    }
}
