/*
 * Finds the content detail views once from an inflated root and exposes them through the
 * DetailViews slots. Each getter returns one fixed view, and a slot's name does not always match
 * the view it returns. Check the getters below before writing to a slot.
 */
package app.tv.browse2;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fortcollins.tv.platform.R;

import app.ui.content.DetailViews;

/**
 * Container for the content details, like title etc
 */
public class ContentDetailsViewHolder implements DetailViews {
    public final TextView titleText;
    public final TextView categoryText;
    public final TextView descriptionText;
    public final TextView directorLabel;
    public final TextView directorText;
    public final LinearLayout castContainer;
    public final TextView castText;
    public final ImageView networkLogo;
    public final TextView episodeTitleText;

    /**
     * Every view is looked up under root. A missing id leaves that field null, because
     * findViewById returns null for an id it cannot find.
     */
    public ContentDetailsViewHolder(View root) {
        titleText = (TextView) root.findViewById(R.id.tv_content_title_text);
        categoryText = (TextView) root.findViewById(R.id.tv_content_category_info_text);
        descriptionText = (TextView) root.findViewById(R.id.tv_content_description_text);
        directorLabel = (TextView) root.findViewById(R.id.tv_content_director_header);
        directorText = (TextView) root.findViewById(R.id.tv_content_director_text);
        castContainer = (LinearLayout) root.findViewById(R.id.tv_content_cast);
        castText = (TextView) root.findViewById(R.id.tv_content_cast_text);
        episodeTitleText = (TextView) root.findViewById(R.id.tv_content_episode_title_text);
        networkLogo = (ImageView) root.findViewById(R.id.img_network_logo);
    }

    @Override
    public TextView getTitleView() {
        // The title slot is served by the category info text, not by titleText.
        return categoryText;
    }

    @Override
    public LinearLayout getButtonBar() {
        // The button bar slot is the cast container layout.
        return castContainer;
    }

    @Override
    public TextView getMessageView() {
        // The message slot is the episode title text.
        return episodeTitleText;
    }

    @Override
    public TextView getDetailView() {
        // The detail slot is the main title text.
        return titleText;
    }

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
        // The action slot is the cast text, which sits inside the cast container.
        return castText;
    }

    @Override
    public TextView getHintView() {
        return directorLabel;
    }

    @Override
    public TextView getCaptionView() {
        return directorText;
    }
}
